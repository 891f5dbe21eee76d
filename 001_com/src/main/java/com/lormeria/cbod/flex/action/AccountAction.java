/*
 * Struts dispatch actions for the signed-in user's own account. Each method builds a JSONObject of
 * parameters, hands it to the AccountService from SystemServiceFactory, and writes the service's
 * JSON reply as the response body. Returning null means no forward is followed, so that JSON is
 * the whole reply. User, project and user-name values come from the session's user summary rather
 * than from request parameters.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.SystemServiceFactory;
import com.lormeria.cbod.flex.service.inter.AccountService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * @ClassName AccountAction 系统设置业务处理类
 */
public class AccountAction extends BaseAction 
{
	/**
	 * Obtained once when the action object is created and shared by every call on that instance.
	 */
	AccountService	accountService	= SystemServiceFactory.getInstance().getAccountService();
/**
 * <p>
 * Description:查询当前登录用户信息
 * </p>
 * 
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
	public ActionForward queryUser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Both ids come from getUserSummary, so the lookup is keyed to the session user and not to
		// anything the client sends.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		json = accountService.queryUser(params);
		writeResponse(response, json.toString());
		return null;
	}
/**
 * <p>
 * Description:修改系统用户个人信息
 * </p>
 * 
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
	public ActionForward updateUser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		// userName comes from the session, not the form. Only password, realname and email come
		// from the client: the password is passed as sent, while realname and email go through
		// Ixvavex.getUTFString.
		params.put("userName", getUserSummary(request).getUserName());
		params.put("password", request.getParameter("password"));
		params.put("realname", Ixvavex.getUTFString(request.getParameter("realname")));
		params.put("email", Ixvavex.getUTFString(request.getParameter("email")));
		
		json = accountService.updateUser(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
 * <p>
 * Description:提交意见建议
 * </p>
 * 
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
	public ActionForward submitAdvise(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The caller's remote address is recorded as host next to the session user name, and title
		// and content are converted like the other free-text fields.
		params.put("host", request.getRemoteAddr());
		params.put("userName", getUserSummary(request).getUserName());
		params.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		params.put("content",Ixvavex.getUTFString( request.getParameter("content")));
		json = accountService.submitAdvise(params);
		writeResponse(response, json.toString());
		return null;
	}

}
