/*
 * Builds an automated-test report for one run or one test cycle and streams it as PDF, HTML, Excel
 * or Word through BaseAction's selectPDFReport, selectHtmlReport, selectExcelReport and
 * selectWordReport helpers. Each action resolves the ireport directory under WEB-INF/classes and
 * picks a .jasper template, some of them from the "type" parameter. It then asks JfreeChartService
 * for report data by project id and either a run name or a cycle id, keeps only the LogReportForm
 * at index 3 as the report's single row, and passes SUBREPORT_DIR, REPORTTYPE and LANG. The
 * session's "Summary" UserSummary supplies project, user and language. Each action returns null,
 * so Struts performs no forward.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;
import com.lormeria.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * 自动化测试报表
 * </p>
 * 
 */
public class AutoTestReportAction extends BaseAction {
	/**
	 * Created once per action instance. Struts 1 reuses that instance across requests, so these
	 * fields must hold no per-request state.
	 */
	JfreeChartService JfreeChartService = ServiceFactory.getJfreeChartService();

	private AutoRunListService runListService = McServiceFactory.getInstance().getAutoRunListServiceimpl(); 
	/**
	 * 运行单个用例的pdf下载
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        // The language from BaseAction's getUserSummary fills both the service call and the LANG
        // parameter. The cycle variants instead pass summary.getLang() to the service.
        String lang= getUserSummary(request).getLang();
        String type=request.getParameter("type");
        String root_path = getServlet()   
		.getServletContext().getRealPath("WEB-INF/classes/ireport/");
        // Backslashes become forward slashes so the "/" joins below give one separator style, e.g.
        // "C:\app\ireport" becomes "C:/app/ireport".
        root_path=root_path.replace('\\', '/');
		String url = root_path + "/auto_report_classic.jasper";
		// The type is mapped to a template: "2" selects the gray landscape one, "3" classicT and
		// "4" classicT1. Any other value, including a missing parameter, keeps
		// auto_report_classic.jasper.
		if("2".equals(type)){
			url = root_path + "/auto_report_gray_lanscape.jasper";
		}else if("3".equals(type)){
			url = root_path + "/auto_report_classicT.jasper";
		}else if("4".equals(type)){
			url = root_path + "/auto_report_classicT1.jasper";
		}

		//fill report -> generate content for report -> export report
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// The run name arrives in "id" and is re-decoded by Ixvavex.getUTFString. readHTML and
		// readExcel instead take "runName" as given.
		String runName=Ixvavex.getUTFString(request.getParameter("id"));
		// The returned list must hold at least four elements with a LogReportForm at index 3,
		// otherwise the get or the cast below throws.
		List list = JfreeChartService.getPieTcCaseImage2(summary.getProjectID(),runName,lang);
			LogReportForm objLogReportForm =(LogReportForm)list.get(3);
			IProjectDAO project =DAOFactory.getInstance().getProjectDAO();
			// queryProjectById must find the session's project, since getName() is called on its
			// result directly.
			objLogReportForm.setProjectName(project.queryProjectById(summary.getProjectID()).getName());
			// The form's start and end times are copied into string fields through
			// Util.DateToString for display in the report.
			objLogReportForm.setReportstartTime(Util.DateToString(objLogReportForm.getStartTime()));
			objLogReportForm.setReportendTime(Util.DateToString(objLogReportForm.getEndTime()));
			// The form reference is taken before clear(), so the list ends as a one-element data
			// source holding only that form, e.g. four elements become one.
			list.clear();
			list.add(objLogReportForm);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		//子报表路径
		parameters.put("SUBREPORT_DIR",root_path+"/");
		// REPORTTYPE is fixed at "2" in every action of this class.
		parameters.put("REPORTTYPE", "2");
		parameters.put("LANG", lang);
		selectPDFReport(list, response, url, parameters);
		return null;
	}
	
	/**
	 * 运行单个周期的pdf下载
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readPDForCycle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        String lang= getUserSummary(request).getLang();
        String type=request.getParameter("type");
        String root_path = getServlet()   
		.getServletContext().getRealPath("WEB-INF/classes/ireport/");
        root_path=root_path.replace('\\', '/');
		String url = root_path + "/auto_report_classic.jasper";
		if("2".equals(type)){
			url = root_path + "/auto_report_gray_lanscape.jasper";
		}else if("3".equals(type)){
			url = root_path + "/auto_report_classicT.jasper";
		}else if("4".equals(type)){
			url = root_path + "/auto_report_classicT1.jasper";
		}

		//fill report -> generate content for report -> export report
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// Integer.parseInt throws NumberFormatException when cycleId is missing or not a number,
		// before any report work starts.
		String cycleId=request.getParameter("cycleId");
		List<Object> list = JfreeChartService
		    .getPieTcCaseImage2ByCycle(summary.getProjectID(),Integer.parseInt(cycleId),summary.getLang()); 
			LogReportForm objLogReportForm =(LogReportForm)list.get(3);
			IProjectDAO project =DAOFactory.getInstance().getProjectDAO();
			objLogReportForm.setProjectName(project.queryProjectById(summary.getProjectID()).getName());
			objLogReportForm.setReportstartTime(Util.DateToString(objLogReportForm.getStartTime()));
			objLogReportForm.setReportendTime(Util.DateToString(objLogReportForm.getEndTime()));
			list.clear();
			list.add(objLogReportForm);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		//子报表路径
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE", "2");
		parameters.put("LANG", lang);
		selectPDFReport(list, response, url, parameters);
		return null;
	}
	
	/**
	 * 预览HTML
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readHTML(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        // The root path is resolved through the request here rather than the servlet context, but
        // it names the same ireport directory.
        String root_path = request.getRealPath("WEB-INF/classes/ireport/");
        root_path=root_path.replace('\\', '/');
		// This always uses the classic template because type is not read. Unlike the PDF and Word
		// downloads, it fills no project name or report times.
		String url = root_path + "/auto_report_classic.jasper";
		//fill report -> generate content for report -> export report
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// Unlike readPDF and readWord, the run name is read from "runName" without passing through
		// Ixvavex.getUTFString.
		String runName=request.getParameter("runName");
		List list = JfreeChartService.getPieTcCaseImage2(summary.getProjectID(),runName,summary.getLang());
			LogReportForm objLogReportForm =(LogReportForm)list.get(3);
			list.clear();
			list.add(objLogReportForm);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		//子报表路径
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE", "2");
		parameters.put("LANG", summary.getLang());
		// The same single-form list and parameters used for PDF are rendered as HTML instead.
		selectHtmlReport(list, response, url, parameters);
		return null;
	}
	
	
	/**
	 * Excel下载
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        String root_path = request.getRealPath("WEB-INF/classes/ireport/");
        root_path=root_path.replace('\\', '/');
		// No "type" is read here, so Excel output always uses the classic template and, like
		// readHTML, fills no project name or report times.
		String url = root_path + "/auto_report_classic.jasper";
		//fill report -> generate content for report -> export report
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String runName=request.getParameter("runName");
		List list = JfreeChartService.getPieTcCaseImage2(summary.getProjectID(),runName,summary.getLang());
			LogReportForm objLogReportForm =(LogReportForm)list.get(3);
			list.clear();
			list.add(objLogReportForm);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		//子报表路径
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE", "2");
		parameters.put("LANG", summary.getLang());
		// The Excel helper receives the same data shape as the other formats: one LogReportForm
		// plus three string parameters.
		selectExcelReport(list, response, url, parameters);
		return null;
	}
	
	/**
	 * 运行单个周期的word下载
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readWordForCycle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        String lang= getUserSummary(request).getLang();
        String type=request.getParameter("type");
        // The servlet context is reached through the session rather than getServlet(). It is the
        // same web application, so the path matches the PDF actions.
        String root_path = request.getSession().getServletContext().getRealPath("WEB-INF/classes/ireport/");
        root_path=root_path.replace('\\', '/');
		String url = root_path + "/auto_report_classic.jasper";
		if("2".equals(type)){
			url = root_path + "/auto_report_gray_lanscape.jasper";
		}else if("3".equals(type)){
			url = root_path + "/auto_report_classicT.jasper";
		}else if("4".equals(type)){
			url = root_path + "/auto_report_classicT1.jasper";
		}

		//fill report -> generate content for report -> export report
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String cycleId=request.getParameter("cycleId");
		List<Object> list = JfreeChartService
		    .getPieTcCaseImage2ByCycle(summary.getProjectID(),Integer.parseInt(cycleId),summary.getLang()); 
			LogReportForm objLogReportForm =(LogReportForm)list.get(3);
			IProjectDAO project =DAOFactory.getInstance().getProjectDAO();
			objLogReportForm.setProjectName(project.queryProjectById(summary.getProjectID()).getName());
			objLogReportForm.setReportstartTime(Util.DateToString(objLogReportForm.getStartTime()));
			objLogReportForm.setReportendTime(Util.DateToString(objLogReportForm.getEndTime()));
			list.clear();
			list.add(objLogReportForm);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		//子报表路径
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE", "2");
		parameters.put("LANG", lang);
		// Identical to readPDForCycle except for the Word helper used here.
		selectWordReport(list, response, url, parameters);
		return null;
	}
	
	/**
	 * word下载
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward readWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang= getUserSummary(request).getLang();
		String type=request.getParameter("type");
        String root_path = request.getSession().getServletContext().getRealPath("WEB-INF/classes/ireport/");
        root_path=root_path.replace('\\', '/');
		String url = root_path + "/auto_report_classic.jasper";
		if("2".equals(type)){
			url = root_path + "/auto_report_gray_lanscape.jasper";
		}else if("3".equals(type)){
			url = root_path + "/auto_report_classicT.jasper";
		}else if("4".equals(type)){
			url = root_path + "/auto_report_classicT1.jasper";
		}
		//fill report -> generate content for report -> export report
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// As in readPDF, the run name comes from "id" and is decoded by Ixvavex.getUTFString
		// before the lookup.
		String runName=Ixvavex.getUTFString(request.getParameter("id"));
		List<Object> list = JfreeChartService.getPieTcCaseImage2(summary.getProjectID(),runName,summary.getLang()); 
			LogReportForm objLogReportForm =(LogReportForm)list.get(3);
			IProjectDAO project =DAOFactory.getInstance().getProjectDAO();
			objLogReportForm.setProjectName(project.queryProjectById(summary.getProjectID()).getName());
			objLogReportForm.setReportstartTime(Util.DateToString(objLogReportForm.getStartTime()));
			objLogReportForm.setReportendTime(Util.DateToString(objLogReportForm.getEndTime()));
			list.clear();
			list.add(objLogReportForm);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER", summary.getUserName());
		Map<String, String> parameters = new HashMap<String, String>();
		//子报表路径
		parameters.put("SUBREPORT_DIR",root_path+"/");
		parameters.put("REPORTTYPE", "2");
		parameters.put("LANG", lang);
		// The filled single-form report is streamed as Word through BaseAction's helper.
		selectWordReport(list, response, url, parameters);
		return null;
	}

	

}
