/*
 * Struts dispatch actions for run-log queries, backed by one LogRunListService taken from
 * McServiceFactory when the action is built. Each handler copies request parameters and the
 * session user's project id into a JSONObject, calls one service method, writes the returned JSON
 * to the response and returns null, so Struts does no forward. The plain and ByField variants send
 * the same filters, and the ByField one adds a decoded condition value.
 */
package com.lormeria.cbod.flex.mc.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.McServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.mc.service.inter.LogRunListService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogRunListAction extends BaseAction {
	/**
	 * Fetched once per action instance and shared by every handler below.
	 */
	private LogRunListService logrunListService = McServiceFactory.getInstance().getLogRunListServicel();
	
	public ActionForward readLogRun(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		// Paging and date values pass as raw strings, null when absent; parsing them is left to
		// the service.
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("projectId", getUserSummary(request).getProjectID());
		// The key and the request parameter are both spelled exector here, while
		// findRunLogCondition uses executor; the spelling must match what the service reads.
		params.put("exector", request.getParameter("exector"));
		params.put("startDate", request.getParameter("startDate"));
		params.put("endDate", request.getParameter("endDate"));
		params.put("cycleId", request.getParameter("cycleId"));
		json=logrunListService.readLogRunList(params);
		writeResponse(response, json.toString());
		return null ;
	}
	
	/**
	 * 根据字段查找所有运行日志
	 */
	public ActionForward readLogRunByField(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("exector", request.getParameter("exector"));
		params.put("startDate", request.getParameter("startDate"));
		params.put("endDate", request.getParameter("endDate"));
		// Only the free-text condition is decoded; every other filter matches readLogRun.
		params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		params.put("cycleId", request.getParameter("cycleId"));
		json=logrunListService.readLogRunListByField(params);
		writeResponse(response, json.toString());
		return null ;
	}
	
	public ActionForward selectLogCaseByID(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// Request names differ from keys here: executor goes to logUserName, caseName to
		// logCaseName and runState to logState.
		params.put("logRunId", request.getParameter("logRunId"));
		params.put("logUserName", Ixvavex.getUTFString(request.getParameter("executor")));
		params.put("logCaseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		params.put("logState", request.getParameter("runState"));
		json=logrunListService.selectLogCaseByID(params);
		writeResponse(response, json.toString());
		return null ;
	}
	
	public ActionForward selectLogCaseByIDAnField(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("logRunId", request.getParameter("logRunId"));
		params.put("logUserName", Ixvavex.getUTFString(request.getParameter("executor")));
		params.put("logCaseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		params.put("logState", request.getParameter("runState"));
		// Same keys as selectLogCaseByID plus the decoded condition.
		params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		json=logrunListService.selectLogCaseByIDAndField(params);
		writeResponse(response, json.toString());
		return null ;
	}
	
	public ActionForward showCaseLogState(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		// The case and scene ids pass through as raw strings together with the session project id.
		params.put("caseId", request.getParameter("caseId"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("fk_scene_Id", request.getParameter("fk_scene_Id"));
		json=logrunListService.showCaseLogState(params);
		writeResponse(response, json.toString());
		return null ;
	}
	
	public ActionForward findRunLogCondition(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		// This query uses executor, startTime and endTime, unlike the exector, startDate and
		// endDate keys of readLogRun.
		params.put("executor", request.getParameter("executor"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params.put("cycleId", request.getParameter("cycleId"));
		json=logrunListService.findRunLogCondition(params);
		writeResponse(response, json.toString());
		return null ;
	}	
	
	public ActionForward findRunLogConditionByField(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject json=new JSONObject();
		JSONObject params=new JSONObject();
		params.put("executor", request.getParameter("executor"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("startTime",request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		// Same filters as findRunLogCondition plus the decoded condition.
		params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		params.put("cycleId", request.getParameter("cycleId"));
		json=logrunListService.findRunLogConditionByField(params);
		writeResponse(response, json.toString());
		return null ;
	}
	public ActionForward getAlluser(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject params=new JSONObject();
		// Only the project id is sent; the service result is written directly without a local
		// variable.
		params.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, logrunListService.getAlluser(params).toString());
		return null ;
	}
	public ActionForward findHandRunInfoByCycle(ActionMapping mapping,ActionForm form, 
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		JSONObject params=new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// cycleId is added next to projectId, and the parameters go to the same getAlluser call
		// used by the handler above.
		params.put("cycleId", request.getParameter("cycleId"));
		writeResponse(response, logrunListService.getAlluser(params).toString());
		return null ;
	}
	
	
	
}
