/*
 * Struts action methods that answer client calls with JSON statistics and lookups on the current
 * project's requirements, cases and bugs. Each handler takes the project id from the user summary
 * provided by BaseAction and combines it with request parameters into a JSONObject. It passes that
 * object to one method of the service fetched from ServiceFactory and writes the returned
 * JSONObject's text to the response. Every handler returns null, so the written body is the whole
 * reply. Only IOException is caught and printed; other exceptions propagate to Struts.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IProjectProcessService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectProcessAction extends BaseAction {

	/**
	 * Fetched once when the action instance is built and shared by every handler; no handler keeps
	 * per-request data in fields.
	 */
	private IProjectProcessService projectProcessService = ServiceFactory.getInstance().getProjectProcessService();
	
	public ActionForward queryVersionAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
			
		// The project id comes from the user summary, not from the request, and it is the only
		// filter sent to queryVersionAll.
		Integer projectId = this.getUserSummary(request).getProjectID();
		try {
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			JSONObject returnObj = projectProcessService.queryVersionAll(param);
			//返回客户端Json
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			// Only IOException is handled here; it is printed and the method still returns null.
			e.printStackTrace();
		}
		// A null forward tells Struts the response is already complete, so no forward is looked up
		// from the mapping.
		return null;
		
	}
	
	public ActionForward cuntReqByProperty(ActionMapping mapping, ActionForm from, HttpServletRequest request, HttpServletResponse response) {
		
		try {	
			Integer projectId = this.getUserSummary(request).getProjectID();
			// countParam is a JSON object string from the client, passed through
			// Ixvavex.getUTFString before parsing; its keys become the service filters.
			String objStr = Ixvavex.getUTFString(request.getParameter("countParam"));
			JSONObject param = JSONObject.fromObject(objStr);
			// Put after parsing so the session project id replaces any projectId key in
			// countParam, e.g. {"projectId":9,"versionId":3} goes on as {"projectId":<session
			// id>,"versionId":3}.
			param.put("projectId", projectId);
			JSONObject returnObj = projectProcessService.countReqByProperty(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public ActionForward getPropertyAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			Integer projectId = this.getUserSummary(request).getProjectID();
			// lang is taken raw from the request and passed to the service as its own argument,
			// outside the projectId-only param object.
			String lang = request.getParameter("lang");
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			JSONObject returnObj = projectProcessService.getPropertyAll(param, lang);
			//返回客户端Json
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public ActionForward countReqCaseAndBug(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			Integer projectId = this.getUserSummary(request).getProjectID();
			String objStr = Ixvavex.getUTFString(request.getParameter("countParam"));
			JSONObject param = JSONObject.fromObject(objStr);
			// Same order as cuntReqByProperty: countParam is parsed first, then projectId is
			// overwritten from the session.
			param.put("projectId", projectId);
			JSONObject returnObj = projectProcessService.countReqCaseAndBug(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	public ActionForward queryReqByName(ActionMapping mapping, ActionForm from, HttpServletRequest request, HttpServletResponse response) {
		try {
			Integer projectId = this.getUserSummary(request).getProjectID();
			// reqName is run through Ixvavex.getUTFString like countParam and put last, so it
			// replaces any reqName key inside countParam.
			String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));
			String objStr = Ixvavex.getUTFString(request.getParameter("countParam"));
			JSONObject param = JSONObject.fromObject(objStr);
			param.put("projectId", projectId);
			param.put("reqName", reqName);
			JSONObject returnObj = projectProcessService.queryReqByName(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}	
	@SuppressWarnings("unchecked")
	public ActionForward countReqCaseByState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			Integer projectId = this.getUserSummary(request).getProjectID();
			String queryParamStr = Ixvavex.getUTFString(request.getParameter("queryParam"));
			// queryParam is not merged into param; it is nested whole under the "queryParam" key,
			// so the service receives {"projectId":...,"queryParam":{...}}.
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("queryParam", queryParam);
			// This handler forwards to the service's countCaseByState method.
			JSONObject returnObj = projectProcessService.countCaseByState(param);
			writeResponse(response, returnObj.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward countCaseBugByState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			// caseStateId is passed as the raw string parameter, with no Ixvavex.getUTFString step
			// and no numeric conversion.
			String caseStateId = request.getParameter("caseStateId");
			String queryParamStr = Ixvavex.getUTFString(request.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("caseStateId", caseStateId);
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService.countCaseBugByState(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward queryCaseByName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			String caseStateId = request.getParameter("caseStateId");
			String caseName = Ixvavex.getUTFString(request.getParameter("caseName"));
			String queryParamStr = Ixvavex.getUTFString(request.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("caseStateId", caseStateId);
			param.put("caseName", caseName);
			param.put("queryParam", queryParam);
	
			// The state id, the case name and the nested filter object go to countCaseByName in a
			// single param object.
			JSONObject returnObj = projectProcessService.countCaseByName(param);
			writeResponse(response, returnObj.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward countBugByProperty(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			// columnName is passed raw; countBugByProperty0 receives it together with the nested
			// queryParam filter.
			String columnName = request.getParameter("columnName");
			String queryParamStr = Ixvavex.getUTFString(request.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("columnName", columnName);
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService.countBugByProperty0(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward queryReqCaseBugByPropertyValue(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			String columnName = request.getParameter("columnName");
			// Here propertyValue is one raw string, whereas queryBugName reads the same parameter
			// name as a JSON array.
			String propertyValue = request.getParameter("propertyValue");
			
			String queryParamStr = Ixvavex.getUTFString(request.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("columnName", columnName);
			param.put("propertyValue", propertyValue);
			param.put("queryParam", queryParam);
			JSONObject returnObj = projectProcessService.queryReqCaseBugByPropertyValue(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward queryBugName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			String columnName = request.getParameter("columnName");
			String bugName = Ixvavex.getUTFString(request.getParameter("bugName"));
			String propertyValueArrStr = Ixvavex.getUTFString(request.getParameter("propertyValue"));
			JSONArray propertyValueArr = null;
			// When the decoded parameter is null an empty JSONArray is used, so the service always
			// finds an array under propertyValue; e.g. ["High","Low"] becomes a two-element array.
			if (propertyValueArrStr!=null)
				propertyValueArr = JSONArray.fromObject(propertyValueArrStr);
			else 
				propertyValueArr = new JSONArray();
			
			String queryParamStr = Ixvavex.getUTFString(request.getParameter("queryParam"));
			JSONObject queryParam = JSONObject.fromObject(queryParamStr);
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("columnName", columnName);
			param.put("propertyValue", propertyValueArr);
			param.put("bugName", bugName);
			param.put("queryParam", queryParam);

			JSONObject returnObj = projectProcessService.queryBugByName(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public ActionForward countUserCaseAndBug(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			// versionId stays a string; it and projectId are the only inputs to
			// countUserCaseAndBug.
			String versionId = request.getParameter("versionId");
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("versionId", versionId);
			JSONObject returnObj = projectProcessService.countUserCaseAndBug(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
		
	public ActionForward countCaseOrBugByUser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			// All four parameters are taken raw, without Ixvavex.getUTFString, and placed at the
			// top level of param next to projectId.
			String versionId = request.getParameter("versionId");
			String type = request.getParameter("type");
			String userId = request.getParameter("userId");
			String userName = request.getParameter("userName");
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("versionId", versionId);
			param.put("type", type);
			param.put("userId", userId);
			param.put("userName", userName);
			JSONObject returnObj = projectProcessService.countCaseOrBugByUser(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public ActionForward queryRequirement(ActionMapping mapping, ActionForm from, HttpServletRequest request, HttpServletResponse response) {
		try {
			// reqId is a raw string; the service receives it with the session project id.
			String reqId = request.getParameter("reqId");
			Integer projectId = this.getUserSummary(request).getProjectID();
			JSONObject param = new JSONObject();
			param.put("projectId", projectId);
			param.put("reqId", reqId);
			JSONObject returnObj = projectProcessService.queryRequirement(param);
			writeResponse(response, returnObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}	
	
}
