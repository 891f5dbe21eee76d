package com.ixvavex.filetrans.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * STAND-IN for the VP system's file-transfer service (an outside host): the server side of the
 * protocol the FileTransClient stand-in speaks (see its header). It runs on this machine and keeps
 * the VP drop folder under a local root: GET sends root/remotePath (length -1 when absent), PUT
 * stores the bytes as root/remoteDir/remoteName. Paths are taken relative to the root ('\' read as
 * '/'); a path that would leave the root is refused. Start: new FileTransServer(port, root).start().
 */
public class FileTransServer extends Thread {
	private final ServerSocket server;
	private final File root;

	public FileTransServer(int port, File root) throws IOException {
		this.server = new ServerSocket(port);
		this.root = root.getCanonicalFile();
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				try {
					serve(s);
				} finally {
					s.close();
				}
			} catch (IOException e) {
				if (!server.isClosed()) e.printStackTrace();
			}
		}
	}

	private void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		String cmd = in.readUTF();
		in.readUTF(); // os of the remote side
		if ("GET".equals(cmd)) {
			File f = file(in.readUTF());
			if (f == null || !f.isFile()) {
				out.writeLong(-1);
			} else {
				byte[] data = Files.readAllBytes(f.toPath());
				out.writeLong(data.length);
				out.write(data);
			}
		} else if ("PUT".equals(cmd)) {
			String dir = in.readUTF(), name = in.readUTF();
			long length = in.readLong();
			File f = file(dir + "/" + name);
			OutputStream o = f == null ? null : new FileOutputStream(mkdirs(f));
			try {
				byte[] buf = new byte[8192];
				while (length > 0) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, length));
					if (n < 0) throw new IOException("connection closed before end of " + name);
					if (o != null) o.write(buf, 0, n);
					length -= n;
				}
			} finally {
				if (o != null) o.close();
			}
			out.writeBoolean(f != null);
		}
		out.flush();
	}

	private static File mkdirs(File f) {
		f.getParentFile().mkdirs();
		return f;
	}

	private File file(String remotePath) throws IOException {
		File f = new File(root, remotePath.replace('\\', '/')).getCanonicalFile();
		return f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
	}
}
