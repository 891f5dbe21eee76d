/*
 * Struts action that renders the manual test report for one report run and streams it straight to
 * the response, as PDF from readPDF or as Word from readWord. Both methods pick the compiled
 * Jasper template under WEB-INF/classes/ireport, using the english subfolder when the user's
 * language is "en". They then load the run's ReportRunForm from the chart service, stamp it with
 * the project name and today's date, and hand it with the sub-report directory to the base class's
 * exporter.
 */
package com.ixvavex.manualtest.struts.action;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.manualtest.form.ReportRunForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManualTestReportAction extends BaseAction {
	/**
	 * Fetched once per action instance and shared by the report methods.
	 */
	JfreeChartService jfreeChartService = ServiceFactory.getJfreeChartService();
	
	public ActionForward readPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = this.getUserSummary(request).getLang();
		StringBuffer root_path = new StringBuffer(getServlet().getServletContext().getRealPath("/"));//项目路径
		root_path.append("/WEB-INF/classes/ireport");
		if("en".equals(lang)){
			root_path.append("/english");
		}
		// Turns Windows backslashes into forward slashes, so a real path like C:\app\ plus
		// "/WEB-INF/..." yields one consistent separator style.
		root_path=new StringBuffer(root_path.toString().replace('\\', '/'));
		String url = root_path + "/Manual_Test_Report.jasper";
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String id = request.getParameter("id");
		List list = new ArrayList();
		// The "id" parameter must be numeric or parseInt throws. A projectId of "0" queries with
		// project 0; any other value uses the session's current project.
		ReportRunForm manualForm = jfreeChartService.getReportRunInfo(Integer.parseInt(id), "0".equals(request.getParameter("projectId")) ? 0 : summary.getProjectID());
		manualForm.setProjectName(summary.getProjectName());/*项目名称*/
		
		// The run date shown on the report is the moment of export, not when the run happened.
		manualForm.setReportrunDate(Util.DateToString(new Date()));
		list.add(manualForm);
		Map params = new HashMap();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		// The trailing slash lets the template append sub-report file names directly.
		parameters.put("SUBREPORT_DIR", root_path + "/");
		parameters.put("REPORTTYPE", "1");
		
		// The exporter writes the document into the response, so returning null tells Struts not
		// to forward anywhere.
		selectPDFReport(list, response, url, parameters);
		return null;
	}

	public ActionForward readHTML(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward readWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = this.getUserSummary(request).getLang();
		StringBuffer root_path = new StringBuffer(getServlet().getServletContext().getRealPath("/"));//项目路径
		root_path.append("/WEB-INF/classes/ireport");
		if("en".equals(lang)){
			root_path.append("/english");
		}
		root_path=new StringBuffer(root_path.toString().replace('\\', '/'));
		String url = root_path + "/Manual_Test_Report.jasper";
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String id = request.getParameter("id");
		List list = new ArrayList();
		ReportRunForm manualForm = jfreeChartService.getReportRunInfo(Integer.parseInt(id), "0".equals(request.getParameter("projectId")) ? 0 : summary.getProjectID());
		// Unlike the PDF export, the Word export reads the project name from the project DAO
		// instead of the session summary.
		ProjectTable pt = FlexDAOFactory.getInstance().getProjectDAO().queryProjectById(summary.getProjectID());
		manualForm.setProjectName(pt.getName());/*项目名称*/
		
		manualForm.setReportrunDate(Util.DateToString(new Date()));
		list.add(manualForm);
		Map params = new HashMap();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SUBREPORT_DIR", root_path + "/");
		parameters.put("REPORTTYPE", "1");
		
		selectWordReport(list, response, url, parameters);
		return null;
	}

}
