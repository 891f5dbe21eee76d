package com.ixvavex.filetrans.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * STAND-IN for the client of the VP file-transfer service (com.ixvavex.filetrans, a separate
 * library not in this tree). TC uses it to fetch InnerBugs.xml, Users.xml and attachments from
 * the VP drop folder and to send bug files there (socketUrl:socketPort in vp_service.properties).
 * The real wire protocol is unknown; this stand-in speaks its own over one TCP connection per call
 * (java.io.Data streams, strings as writeUTF):
 *   GET: "GET", os, remotePath            -> long length (-1: no such file), then the bytes
 *   PUT: "PUT", os, remoteDir, remoteName, long length, bytes -> boolean stored
 * os names the remote side's file system ("Windows"); the server maps '/' in paths accordingly.
 * A VP-side server must speak the same protocol. Failures are printed and returned as null/false.
 */
public class FileTransClient {

	public static String receiveFileString(String host, int port, String os, String remotePath, String enc) {
		try {
			byte[] data = get(host, port, os, remotePath);
			return data == null ? null : new String(data, enc);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the remote file under its own name in localDir.
	 */
	public static boolean receiveFile(String host, int port, String os, String remotePath, String localDir) {
		try {
			byte[] data = get(host, port, os, remotePath);
			if (data == null) {
				return false;
			}
			String name = remotePath.substring(Math.max(remotePath.lastIndexOf('/'), remotePath.lastIndexOf('\\')) + 1);
			new File(localDir).mkdirs();
			OutputStream out = new FileOutputStream(new File(localDir, name));
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean sendFile(String host, int port, String os, String localPath, String remoteDir) {
		return sendFile(host, port, os, localPath, remoteDir, new File(localPath).getName());
	}

	public static boolean sendFile(String host, int port, String os, String localPath, String remoteDir, String remoteName) {
		Socket socket = null;
		try {
			File file = new File(localPath);
			socket = new Socket(host, port);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF("PUT");
			out.writeUTF(os);
			out.writeUTF(remoteDir);
			out.writeUTF(remoteName);
			out.writeLong(file.length());
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.flush();
			return new DataInputStream(socket.getInputStream()).readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(socket);
		}
	}

	private static byte[] get(String host, int port, String os, String remotePath) throws IOException {
		Socket socket = new Socket(host, port);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF("GET");
			out.writeUTF(os);
			out.writeUTF(remotePath);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			long length = in.readLong();
			if (length < 0) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (length > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, length));
				if (n < 0) {
					throw new IOException("connection closed before end of " + remotePath);
				}
				bytes.write(buf, 0, n);
				length -= n;
			}
			return bytes.toByteArray();
		} finally {
			close(socket);
		}
	}

	private static void close(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
