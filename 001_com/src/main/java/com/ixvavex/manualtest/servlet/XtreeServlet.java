/*
 * Writes an XML document with a RunList root and one RunName element per run of the project stored
 * in the session's "Summary" attribute. The "method" parameter picks the data source: "handRun"
 * reads McmRunLogBaseinfo records, and any other value, or none, reads Allrun case logs by project
 * id. Every run name passes through escapeXml before it is written.
 */
package com.ixvavex.manualtest.servlet;

import com.ixvavex.manualtest.dao.impl.AllrunCaselogDAO;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.UserSummary;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a flat XML list of run names of the session's project.
 */
public class XtreeServlet extends HttpServlet {
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		 response.setContentType("text/xml;charset=utf-8");
		 ServletOutputStream out = response.getOutputStream();
		 String method = request.getParameter("method");
		 // Requires a UserSummary under "Summary": every branch below calls summary.getProjectID()
		 // without checking for null.
		 UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		 // The declaration and root element are written before branching, so every branch produces
		 // the same RunList wrapper.
		 out.println("<?xml version='1.0' encoding='UTF-8'?>");
		 out.println("<RunList>");
		 // The final else repeats this branch, so a missing or unknown method gives the same list
		 // as "nowRun".
		 if("nowRun".equals(method)){
			 AllrunCaselogDAO objAllRunCaseLog = new AllrunCaselogDAO();
			 List list = objAllRunCaseLog.getCaseLogByProjectId(String.valueOf(summary.getProjectID()));
			 for(Iterator iter = list.iterator();iter.hasNext();){
				 Allrun objAllRun = (Allrun)iter.next();
				 out.println("<RunName>"+escapeXml(objAllRun.getRunname())+"</RunName>");	 
			 }
		 }else if("handRun".equals(method)){
			 McmRunLogBaseinfoDAO objLogRun = new McmRunLogBaseinfoDAO();
			 // The DAO's database is chosen from the project id before findAll runs.
			 objLogRun.setDatabase(summary.getProjectID());
			 List list = objLogRun.findAll();
			 for(Iterator iter = list.iterator();iter.hasNext();){
				 McmRunLogBaseinfo McmRunLogBaseinfo1 = (McmRunLogBaseinfo)iter.next(); 
				 // findAll is not filtered by project, so only records whose projectId equals the
				 // session's project are written.
				 if(summary.getProjectID().equals(McmRunLogBaseinfo1.getProjectId())){
					 out.println("<RunName>"+escapeXml(McmRunLogBaseinfo1.getRunName())+"</RunName>");
				 }
			 }
		 }else{
			 AllrunCaselogDAO objAllRunCaseLog = new AllrunCaselogDAO();
			 List list = objAllRunCaseLog.getCaseLogByProjectId(String.valueOf(summary.getProjectID()));
			 for(Iterator iter = list.iterator();iter.hasNext();){
				 Allrun objAllRun = (Allrun)iter.next();
				 out.println("<RunName>"+escapeXml(objAllRun.getRunname())+"</RunName>");	 
			 }
		 }
		 // Closed after the branch so the document stays well formed even when a list is empty.
		 out.println("</RunList>");
	}

	// Escapes XML special characters so run names cannot break the document
	private static String escapeXml(Object value) {
		// A null value becomes the text "null". "&" is replaced first so the "&" inside entities
		// added afterwards, e.g. "&lt;", is not escaped again into "&amp;lt;".
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
