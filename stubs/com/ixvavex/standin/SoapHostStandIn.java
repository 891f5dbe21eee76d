package com.ixvavex.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ixvavex.filetrans.server.FileTransServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for an outside SOAP host TC calls through XFire's dynamic client (the VP system's
 * web service, vp.service.VPWebInterface; the RTX messaging server, RtxWebService). It runs on this
 * machine (127.0.0.1): GET <path>?wsdl answers the WSDL XFire writes for the interface (address
 * pointing here); a POSTed call is accepted and kept (getCalls: "operation(arg,arg,...)"). With a
 * host object (VpHost for the VP system) the call is run on it with its string arguments and its
 * result answered; without one it is answered as a host that took it: true for a boolean, else the
 * empty value of the return type (0, "" or nothing).
 * main starts the three VP / RTX stand-ins beside the server, where vp_service.properties and
 * rtix_service.properties on its class path point (serviceUrl with VpHost, socketPort with
 * FileTransServer, rtixUrl), and prints each call, file and problem as it is kept.
 */
public class SoapHostStandIn implements HttpHandler {
	private final HttpServer server;
	private final Class<?> api;
	private final Object host;
	private final String path;
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** port 0 picks a free port; path e.g. "/RtxWebSvr/services/RtxWebService" */
	public SoapHostStandIn(Class<?> api, int port, String path) throws IOException {
		this(api, null, port, path);
	}

	/** host implements api and does the work of each call */
	public SoapHostStandIn(Class<?> api, Object host, int port, String path) throws IOException {
		this.api = api;
		this.host = host;
		this.path = path;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public List<String> getCalls() {
		return calls;
	}

	public void close() {
		server.stop(0);
	}

	/** args: [root of the VP drop folder, default vpdrop] */
	public static void main(String[] args) throws Exception {
		Properties vp = load("vp_service.properties"), rtx = load("rtix_service.properties");
		File root = new File(args.length > 0 ? args[0] : "vpdrop");
		root.mkdirs();
		FileTransServer files = new FileTransServer(Integer.parseInt(vp.getProperty("socketPort")), root);
		files.start();
		URL v = new URL(vp.getProperty("serviceUrl")), r = new URL(rtx.getProperty("rtixUrl"));
		VpHost vpHost = new VpHost(root);
		SoapHostStandIn[] hosts = { new SoapHostStandIn(VpWebService.class, vpHost, v.getPort(), v.getPath()),
				new SoapHostStandIn(RtxWebService.class, r.getPort(), "/RtxWebSvr/services/RtxWebService") };
		System.out.println("VP: " + hosts[0].getUrl() + "\nRTX: " + hosts[1].getUrl() + "\nVP files: port " + files.getPort() + ", " + root.getAbsolutePath());
		int[] seen = new int[hosts.length];
		Set<String> kept = new HashSet<String>();
		while (true) {
			Thread.sleep(500);
			try (Stream<Path> walk = Files.walk(root.toPath())) {
				for (Object f : walk.filter(Files::isRegularFile).toArray())
					if (kept.add(f.toString())) System.out.println("VP files kept " + f);
			}
			for (int i = 0; i < hosts.length; i++)
				while (seen[i] < hosts[i].getCalls().size())
					System.out.println((i == 0 ? "VP " : "RTX ") + hosts[i].getCalls().get(seen[i]++) + (i == 0 ? " -> VP keeps " + vpHost : ""));
		}
	}

	private static Properties load(String name) throws IOException {
		Properties p = new Properties();
		InputStream in = SoapHostStandIn.class.getResourceAsStream("/" + name);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] out = "GET".equals(ex.getRequestMethod()) ? wsdl() : call(ex);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream o = ex.getResponseBody();
			o.write(out);
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private byte[] wsdl() throws Exception {
		Service service = new ObjectServiceFactory().create(api);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		service.getWSDLWriter().write(b);
		String w = b.toString("UTF-8").replaceAll("location=\"[^\"]*\"", "location=\"" + getUrl() + "\"");
		return w.getBytes("UTF-8");
	}

	private byte[] call(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
		Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
		Element op = first(body);
		StringBuilder args = new StringBuilder();
		List<String> values = new ArrayList<String>();
		for (Element a = first(op); a != null; a = next(a)) {
			args.append(args.length() == 0 ? "" : ",").append(a.getTextContent());
			values.add(a.getTextContent());
		}
		String name = op.getLocalName();
		calls.add(name + "(" + args + ")");
		Method method = null;
		for (Method m : api.getMethods()) {
			if (m.getName().equals(name)) method = m;
		}
		Class<?> type = method == null ? void.class : method.getReturnType();
		String out = type == void.class ? "" : "<ns:out>" + (type == boolean.class ? "true" : type == String.class ? "" : "0") + "</ns:out>";
		if (host != null && method != null) {
			Object[] in = new Object[method.getParameterTypes().length];
			for (int i = 0; i < in.length && i < values.size(); i++) in[i] = values.get(i);
			Object r = method.invoke(host, in);
			out = r == null ? "" : "<ns:out>" + r.toString().replace("&", "&amp;").replace("<", "&lt;") + "</ns:out>";
		}
		return ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns:" + name + "Response xmlns:ns=\""
				+ op.getNamespaceURI() + "\">" + out + "</ns:" + name + "Response></soap:Body></soap:Envelope>").getBytes("UTF-8");
	}

	private static Element first(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element) return (Element) c;
		return null;
	}

	private static Element next(Node n) {
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling())
			if (c instanceof Element) return (Element) c;
		return null;
	}
}
