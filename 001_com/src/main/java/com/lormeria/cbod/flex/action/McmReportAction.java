/*
 * Answers report requests scoped to the current user's project, which comes from
 * getUserSummary(request) along with the user name and language. getReportInfo and
 * findHandRunInfoByCycle fetch JSON from McmReportService and write it straight to the response.
 * findHandRunInfoByCycleOut instead loads one cycle's LogReportForm and renders it through a
 * Jasper template chosen by the type parameter, via the inherited selectWordReportHandCycle.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.form.LogReportForm;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.service.inter.McmReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class McmReportAction extends BaseAction {

	McmReportService mcmReportService = McServiceFactory.getInstance().getMcmReportService();
	
	public ActionForward getReportInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",getUserSummary(request).getProjectID());
		// runId is forwarded as the raw request string, so how it is read is left to the service.
		params.put("runId", request.getParameter("runId"));
		json = mcmReportService.getReportRunInfo(params,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	@SuppressWarnings("static-access")
	public ActionForward findHandRunInfoByCycle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		Integer projectId = getUserSummary(request).getProjectID();
		String cycleId = request.getParameter("cycleId");
		// A missing or non-numeric cycleId throws NumberFormatException before the service is
		// called.
		json = mcmReportService.findHandRunInfoByCycle(projectId,Integer.parseInt(cycleId),lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	@SuppressWarnings("static-access")
	public ActionForward findHandRunInfoByCycleOut(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		String lang = getUserSummary(request).getLang();
		
		String type = request.getParameter("type");
		String root_path = request.getSession().getServletContext().getRealPath("WEB-INF/classes/ireport/");
		root_path = root_path.replace('\\','/');
		String url = root_path+"/auto_report_classic.jasper";
		// Types 2, 3 and 4 choose the gray landscape, classicT and classicT1 templates. Any other
		// value, including a missing one, keeps auto_report_classic.jasper, and the constant-first
		// equals avoids a NullPointerException on null.
		if ("2".equals(type)){
			 url = root_path+"/auto_report_gray_lanscape.jasper";
		}else if("3".equals(type)){
			url = root_path+"/auto_report_classicT.jasper";
		}else if("4".equals(type)){
			url = root_path+"/auto_report_classicT1.jasper";
		}
		
		String cycleId = request.getParameter("cycleId");
		LogReportForm log = mcmReportService.findHandRunInfoByCycleOut(getUserSummary(request).getProjectID(), Integer.parseInt(cycleId));
		
		// The template receives a one-row list wrapping the single LogReportForm for the cycle.
		List list = new ArrayList(1);
		list.add(log);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("USER", getUserSummary(request).getUserName());
		
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SUBREPORT_DIR", root_path+ "/");
		parameters.put("USER", getUserSummary(request).getUserName());
		// REPORTTYPE is 2 here, and LANG and USER carry the current user's language and name into
		// the report parameters.
		parameters.put("REPORTTYPE", "2");
		
		parameters.put("LANG", lang);
		selectWordReportHandCycle(list,response,url,parameters) ;
		return null;
	}
	 
	

}
