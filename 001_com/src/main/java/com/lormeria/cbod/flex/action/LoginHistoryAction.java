/*
 * Struts actions over the login-history service: a paged, filtered query, the current logins, and
 * removal of one login by session id. Each builds parameter objects from the request, passes them
 * to the service and writes back the JSON it returns.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.LoginHistoryService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginHistoryAction extends BaseAction {
	LoginHistoryService loginHistory = ServiceFactory.getInstance().getLoginHistoryService();
	public ActionForward queryAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();  
		JSONObject params = new JSONObject();
		Map map = new HashMap();
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		// Paging values are passed on as raw strings; the project id comes from the session
		// summary.
		params.put("projectId",this.getUserSummary(request).getProjectID());
		map.put("userName", request.getParameter("userName"));
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");

		// Blank or absent times add no key, so the service sees only the filters actually given.
		if(startTime != null && !"".equals(startTime)){
			String start = request.getParameter("startTime");
			map.put("startTime", start);
		}
		if(endTime != null && !"".equals(endTime)){
			String end = request.getParameter("endTime");
			map.put("endTime", end);
		}
		
		json = this.loginHistory.queryAll(map, params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadCurrentLogin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();  
		JSONObject params = new JSONObject();
		
		// No request values are read; an empty params object is passed.
		json = this.loginHistory.loadCurrentLogin(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward removeLoginUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();  
		JSONObject params = new JSONObject();
		// The session id from the request is the only value passed to the service.
		params.put("sessionId", request.getParameter("sessionId"));
		json = this.loginHistory.removeLoginUser(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	

}
