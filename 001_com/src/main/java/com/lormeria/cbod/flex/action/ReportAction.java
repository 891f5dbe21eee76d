/*
 * Struts action methods that save, delete and list saved chart reports for the current user and
 * project. Each builds a JSONObject or JSONArray from request parameters and session data, calls
 * the report service obtained from DAOFactroy, and writes the result's text. Every method declares
 * throws Exception, so any failure propagates to Struts. Each returns null because the reply is
 * already written.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.service.inter.IReportService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportAction extends BaseAction {

	private IReportService reportService = DAOFactroy.getInstance().getReportService();
	
	public ActionForward saveReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String lang = this.getUserSummary(request).getLang();
		UserSummary summary = this.getUserSummary(request);
		
		JSONObject report = new JSONObject();
		String reportName = Ixvavex.getUTFString(request.getParameter("reportName"));
		report.put("reportName", reportName);
		String seriesType = Ixvavex.getUTFString(request.getParameter("seriesType"));
		report.put("seriesType", seriesType);
		String seriesConditions = Ixvavex.getUTFString(request.getParameter("seriesConditions"));
		// seriesConditions and conditions become an empty string when the decoded parameter is
		// null; the other report fields are stored as returned, so they may be null.
		seriesConditions = (seriesConditions==null)?"":seriesConditions;
		report.put("seriesConditions", seriesConditions);
		String conditions = Ixvavex.getUTFString(request.getParameter("conditions"));
		conditions = (conditions==null)? "" : conditions;
		report.put("conditions", conditions);
		String chartType = Ixvavex.getUTFString(request.getParameter("chartType"));
		report.put("chartType", chartType);
		// Owner and project come from the session summary, not the request, which ties a saved
		// report to the logged-in user and current project.
		report.put("userName", summary.getUserName());
		report.put("projectId", summary.getProjectID());
		writeResponse(response, this.reportService.saveReport(report, lang).toString());
		return null;
		
	}
	
	public ActionForward deleteReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
	
		UserSummary summary = this.getUserSummary(request);
		JSONObject report = new JSONObject();
		String reportIDArr = Ixvavex.getUTFString(request.getParameter("reportIDArr"));
		// The id list is kept as the decoded string and not parsed here; the project id travels
		// with it.
		report.put("reportIDArr", reportIDArr);
		report.put("projectId", summary.getProjectID());
		writeResponse(response, this.reportService.deleteReport(report).toString());
		return null;
		
	}
	
	public ActionForward getReportByUserName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		UserSummary summary = this.getUserSummary(request);
		JSONObject report = new JSONObject();
		report.put("userName", summary.getUserName());
		report.put("projectId", summary.getProjectID());
		writeResponse(response, this.reportService.getReportByUserName(report).toString());
		return null;
		
	}

	public ActionForward getReportArr(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String lang = this.getUserSummary(request).getLang();
		UserSummary summary = this.getUserSummary(request);
		String objStr = Ixvavex.getUTFString(request.getParameter("reportArr"));
		// reportArr must be a JSON array string; it is parsed here and sent together with the
		// session's user name, project id and language.
		JSONArray reportArr = JSONArray.fromObject(objStr);
		writeResponse(response, this.reportService.getReportArr(reportArr, summary.getUserName(), summary.getProjectID(), lang).toString());
		return null;
		
	}
}
