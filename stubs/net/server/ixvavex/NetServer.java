package net.server.ixvavex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the vendor's NetServer (net.server.ixvavex, an outside jar that is not served):
 * the socket listener through which the web application asks the script editor running on a
 * user's PC to open a component's script. The real wire protocol is unknown; this stand-in
 * keeps the same entry points (getInstance, run, stop, doEditArScript) with a simple line
 * protocol of its own:
 * - a client editor connects to port {@code netserver.port} (system property, default 9527) of
 *   the address {@code netserver.host} (default 127.0.0.1) and stays connected;
 * - doEditArScript sends the editor at the client's IP one line
 *   "EDIT\t&lt;path&gt;\t&lt;dataName&gt;\t&lt;scriptName&gt;" and returns the editor's one-line answer
 *   ("no_client" when no editor from that IP is connected, "timeout" when it does not answer
 *   within 30 s).
 */
public class NetServer implements Runnable {

	private static final NetServer instance = new NetServer();

	/** 在线的客户端编辑器, 以 ip 为键 */
	private final Map<String, Socket> clients = new HashMap<String, Socket>();
	private ServerSocket serverSocket;
	private volatile boolean running;

	private NetServer() {
	}

	public static NetServer getInstance() {
		return instance;
	}

	public void run() {
		try {
			int port = Integer.parseInt(System.getProperty("netserver.port", "9527"));
			InetAddress host = InetAddress.getByName(System.getProperty("netserver.host", "127.0.0.1"));
			synchronized (this) {
				serverSocket = new ServerSocket(port, 50, host);
				running = true;
			}
			while (running) {
				Socket s = serverSocket.accept();
				synchronized (clients) {
					Socket old = clients.put(s.getInetAddress().getHostAddress(), s);
					if (old != null) close(old);
				}
			}
		} catch (IOException e) {
			if (running) e.printStackTrace();
		} finally {
			running = false;
		}
	}

	/** 停止监听并断开所有客户端 */
	public synchronized void stop() {
		running = false;
		if (serverSocket != null) {
			try { serverSocket.close(); } catch (IOException e) { }
		}
		synchronized (clients) {
			for (Socket s : clients.values()) close(s);
			clients.clear();
		}
	}

	/** 请求客户端 ip 上的编辑器打开脚本, 返回编辑器的应答 */
	public String doEditArScript(String path, String dataName, String scriptName, String clientIp) {
		Socket s;
		synchronized (clients) {
			s = clients.get(clientIp);
		}
		if (s == null || s.isClosed()) return "no_client";
		synchronized (s) {
			try {
				s.setSoTimeout(30000);
				PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
				out.println("EDIT\t" + path + "\t" + dataName + "\t" + scriptName);
				String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
				if (answer == null) {
					drop(clientIp, s);
					return "no_client";
				}
				return answer;
			} catch (SocketTimeoutException e) {
				return "timeout";
			} catch (IOException e) {
				drop(clientIp, s);
				return "no_client";
			}
		}
	}

	private void drop(String ip, Socket s) {
		synchronized (clients) {
			if (clients.get(ip) == s) clients.remove(ip);
		}
		close(s);
	}

	private static void close(Socket s) {
		try { s.close(); } catch (IOException e) { }
	}
}
