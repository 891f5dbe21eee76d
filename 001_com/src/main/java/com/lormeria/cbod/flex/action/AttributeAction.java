/*
 * Struts actions that manage attribute definitions and their assignment to projects. Each method
 * copies request parameters into a JSONObject, passing free-text fields through
 * Ixvavex.getUTFString, then calls AttributeService and writes the returned JSON as the response
 * body. Each returns null, so no forward follows. Most methods take projectId from the request,
 * but addAttributeToProj takes it from the session. getAllProjectAttribute and getAllProject also
 * pass the session user's getManager() value to the service.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.AttributeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * @ClassName AttributeAction 系统选项的管理
 */
public class AttributeAction extends BaseAction
{

	/**
	 * Obtained once when the action object is created and shared by every call on that instance.
	 */
	AttributeService	attributeService	= ServiceFactory.getInstance().getAttributeService();

	public ActionForward getAllAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", request.getParameter("projectId"));
		json = attributeService.getAllAttribute(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", request.getParameter("projectId"));
		// Name, description and default value are converted, while moduleType, showType and
		// visibleType go through as raw request strings.
		params.put("abName", Ixvavex.getUTFString(request.getParameter("abName")));
		params.put("abDesc", Ixvavex.getUTFString(request.getParameter("abDesc")));
		params.put("moduleType", request.getParameter("moduleType"));
		params.put("showType", request.getParameter("showType"));
		params.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		// 修改用
		params.put("id", request.getParameter("id"));
		// 可见类型
		params.put("visibleType", request.getParameter("visibleType"));

		json = attributeService.addAttribute(params);
		writeResponse(response, json.toString());

		return null;
	}
	
	
	/**
	 * <p>
	 * Description:拷贝项目属性
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward copyAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("currentProjectId", request.getParameter("currentProjectId"));
		// Both project ids are forwarded as raw request strings under these exact keys, with no
		// check here.
		param.put("tageterProjectId", request.getParameter("tageterProjectId"));
		writeResponse(response, attributeService.copyAttribute(param).toString());
		return null;
	}

	public ActionForward deleteAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", request.getParameter("projectId"));
		// ids is forwarded as the unparsed request string, and projectId comes from the request
		// rather than the session.
		params.put("ids", request.getParameter("ids"));
		json = attributeService.deleteAttribute(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addAttributeToProj(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("attributeIds", request.getParameter("attributeIds"));
		params.put("projIds", request.getParameter("projIds"));
		// projectId here is the session's current project rather than a request parameter;
		// attributeIds and projIds are forwarded unparsed.
		params.put("projectId", getUserSummary(request).getProjectID());
		json = attributeService.addAttributeToProj(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getAllProjectAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{

		UserSummary summary = getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", request.getParameter("projectId"));
		// The session user's getManager() value goes to the service together with the requested
		// projectId.
		json = attributeService.getAllProjectAttribute(params, summary.getManager());
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward deleteProjectAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("ids", request.getParameter("ids"));
		params.put("projectId", request.getParameter("projectId"));
		json = attributeService.deleteProjectAttribute(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward savePrjectAttributeSeq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// detail is forwarded as the raw request string, without the Ixvavex.getUTFString
		// conversion used for text fields elsewhere.
		params.put("detail", request.getParameter("detail"));
		params.put("projectId", request.getParameter("projectId"));
		json = attributeService.savePrjectAttributeSeq(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward getAllProject(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		UserSummary summary = getUserSummary(request);
		// No request parameter is read; the session user's getManager() value is the only input
		// passed to the service.
		writeResponse(response, attributeService.getAllProject(summary.getManager()).toString());
		return null;
	}
}
