package com.ixvavex.standin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the VP system's side of TC's pushes (an outside host), served by SoapHostStandIn as
 * VpWebService on this machine. It keeps what TC tells it, by problem id: a new problem is read
 * from the drop folder TC named (under the root of the FileTransServer stand-in, where TC sent
 * InnerBugs.xml) and kept with its fields by its bugcode; a status or test-user change is kept on
 * the problem it names. "1" answers a change it kept, "0" one it could not keep (no such drop
 * folder or no InnerBug in it, no problem id, no status).
 */
public class VpHost implements VpWebService {
	private final File dropRoot;
	private final Map<String, Map<String, String>> problems = new LinkedHashMap<String, Map<String, String>>();

	public VpHost(File dropRoot) {
		this.dropRoot = dropRoot;
	}

	/** the fields kept for one problem (InnerBug elements, status, statusBy, testUser), or null */
	public synchronized Map<String, String> getProblem(String problemId) {
		return problems.get(problemId);
	}

	/** the problems kept, by problem id */
	public synchronized String toString() {
		return problems.toString();
	}

	public synchronized String newProblemNotify(String dir) {
		File xml = new File(dropRoot, dir.replace('\\', '/') + "/InnerBugs.xml");
		if (!xml.isFile()) return "0";
		try {
			NodeList bugs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("InnerBug");
			for (int i = 0; i < bugs.getLength(); i++) {
				Map<String, String> p = new LinkedHashMap<String, String>();
				for (Node c = bugs.item(i).getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c instanceof Element) p.put(c.getNodeName(), c.getTextContent().trim());
				}
				p.put("folder", dir);
				problems.put(p.get("bugcode"), p);
			}
			return bugs.getLength() > 0 ? "1" : "0";
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	public synchronized String updateproblemStatus(String projectCode, String problemId, String status, String vpUserId) {
		Map<String, String> p = problem(problemId);
		if (p == null || status == null || status.length() == 0) return "0";
		p.put("projectCode", projectCode);
		p.put("status", status);
		p.put("statusBy", vpUserId);
		return "1";
	}

	public synchronized String updateTestUser(String problemId, String vpUserId) {
		Map<String, String> p = problem(problemId);
		if (p == null) return "0";
		p.put("testUser", vpUserId);
		return "1";
	}

	/** a problem VP holds: one TC announced, or one of VP's own that TC names */
	private Map<String, String> problem(String problemId) {
		if (problemId == null || problemId.trim().length() == 0) return null;
		Map<String, String> p = problems.get(problemId);
		if (p == null) {
			p = new LinkedHashMap<String, String>();
			p.put("bugcode", problemId);
			problems.put(problemId, p);
		}
		return p;
	}
}
