/*
 * Serves the test-cycle run screens: each handler copies request parameters and the caller's
 * projectId from the user summary into a JSONObject, calls the shared TcSetRunService, and writes
 * the returned JSON as the response body. Some handlers also add userName or userId, and a few
 * pass the user's lang as a separate argument. Each returns null, so Struts performs no forward
 * after the body is written.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcSetRunAction extends BaseAction {
	
	/**
	 * Taken once from the ServiceFactory singleton; all handlers on this instance share it and
	 * keep request data in locals.
	 */
	private TcSetRunService tcPlanService = ServiceFactory.getInstance().getTcSetRunService();

	public ActionForward getCycleList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// json starts as null and is replaced by the service result; if the service returned null,
		// toString would throw NullPointerException before anything is written.
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));
		json = tcPlanService.getCycleList(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getCycleByState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));
		// Calls getCycleList with the same two keys as getCycleList above, so both handlers send
		// the same reply for the same input.
		json = tcPlanService.getCycleList(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward queryOtherCycleList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));
		json = tcPlanService.queryOtherCycleList(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addCycleSet(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();

		param.put("tableName", request.getParameter("tableName"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		// cycleId is passed unchecked along with the converted name; the service method called is
		// addNewCycle.
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("userName", this.getUserSummary(request).getUserName());
		param.put("projectId", this.getUserSummary(request).getProjectID());

		json = tcPlanService.addNewCycle(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward setHandRun(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		// lang comes from the session summary and goes to setHandRun as a second argument, outside
		// param.
		String lang = this.getUserSummary(request).getLang();
		JSONObject param = new JSONObject();

		param.put("tableName", request.getParameter("tableName"));
		param.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("cycleId", request.getParameter("cycleId"));
		
		param.put("runType", request.getParameter("runType"));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("userName", this.getUserSummary(request).getUserName());
		param.put("projectId", this.getUserSummary(request).getProjectID());
		// isUpCaseRunState stays the raw request string, so any conversion to a flag happens in
		// the service.
		param.put("isUpCaseRunState", request.getParameter("isUpCaseRunState"));
		
		json = tcPlanService.setHandRun(param, lang);

		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward setHandRunAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();

		param.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		param.put("runType", request.getParameter("runType"));
		// jsonArr is converted and then parsed by JSONArray.fromObject; text that is not a JSON
		// array throws here, before the service is called.
		param.put("setArr", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("jsonArr"))));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("userName", this.getUserSummary(request).getUserName());
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("isUpCaseRunState", request.getParameter("isUpCaseRunState"));
		
		// Unlike setHandRun, no tableName, name or cycleId is sent and no lang is passed; the sets
		// come only from setArr.
		json = tcPlanService.setHandRunAll(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getCycleInitiated(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", this.getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));

		// Sends the same projectId and tableName pair as getCycleList.
		json = tcPlanService.getCycleInitiated(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getHandleTestCase(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		String lang = this.getUserSummary(request).getLang();
		
		param.put("cycleId", request.getParameter("cycleId"));
		// The key cycel_set_id matches the request parameter name letter for letter.
		param.put("cycel_set_id", request.getParameter("cycel_set_id"));
		param.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		// setTableName and caseTableName are converted, unlike the raw tableName in the other
		// handlers here.
		param.put("setTableName",Ixvavex.getUTFString(request.getParameter("setTableName")));
		param.put("caseTableName", Ixvavex.getUTFString(request.getParameter("caseTableName")));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		// userId and userName both come from the session summary, not from the request.
		param.put("userId", this.getUserSummary(request).getUserID());
		param.put("userName", this.getUserSummary(request).getUserName());
		
		JSONObject returnObj = tcPlanService.getHandleTestCase(param, lang);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	public ActionForward getNextTestCaseInfo(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("runId", request.getParameter("runId"));
		param.put("caseId", request.getParameter("caseId"));
		param.put("type", request.getParameter("type"));
		param.put("userId", this.getUserSummary(request).getUserID());
		param.put("userName", this.getUserSummary(request).getUserName());
		// runner is read from the request, separate from the userId and userName taken from the
		// session.
		param.put("runner", request.getParameter("runner"));
		param.put("projectId", this.getUserSummary(request).getProjectID());
		// runId, caseId and type are passed unchecked, and the service's object is written as is.
		JSONObject returnObj = tcPlanService.getNextTestCaseInfo(param);
		writeResponse(response, returnObj.toString());
		return null;
	}

}
