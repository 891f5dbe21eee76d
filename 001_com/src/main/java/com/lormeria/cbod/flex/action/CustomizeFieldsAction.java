package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomizeFieldsAction extends com.ixvavex.manualtest.struts.action.BaseAction {
	
	private ICustomizeFieldsService fieldsService = 
		DAOFactroy.getInstance().getFieldsService();
	/**
	 * 
	 *<p>Title: getAllFields</p>
	 *<p>Description: 获取当前项目下所有的自定义字段,以及关联的项目和自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward getAllFields(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj = null;
		JSONObject returnObj = null;
		jsonObj = new JSONObject();
		jsonObj.put("projectId", request.getParameter("projectId"));
		returnObj = fieldsService.getAllFields(jsonObj);
		this.writeResponse(response, returnObj.toString().replaceAll("<","&lt;"));
		return null;
	}
	
	/**
	 * 
	 *<p>Title: getFields</p>
	 *<p>Description: 获取当前项目下所有的自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward getFields(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnObj = new JSONObject();
		JSONObject paramObj = new JSONObject();
		paramObj.put("projectId", request.getParameter("projectId"));
		paramObj.put("role", 0);
		if (!paramObj.getString("projectId").equals("")) {
			returnObj = fieldsService.getFieldsByProjectId(paramObj);
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 
	 *<p>Title: addFields</p>
	 *<p>Description: 添加一条自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward addFields(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject fields = new JSONObject();
		fields.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		fields.put("type", request.getParameter("type"));
		fields.put("minLength", request.getParameter("minLength"));
		fields.put("maxLength", request.getParameter("maxLength"));
		fields.put("expression", request.getParameter("expression"));
		fields.put("projectId", request.getParameter("projectId"));
		fields.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		fields.put("visibleType", request.getParameter("visibleType"));
		fields.put("role", request.getParameter("role"));
		
		writeResponse(response, fieldsService.addFields(fields).toString());
		return null;
	}
	
	/**
	 * 
	 *<p>Title: addFieldsArr</p>
	 *<p>Description: 设置自定义字段，添加关联项目的自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward addFieldsArr(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj = null;
		JSONObject returnObj = null;
		jsonObj = new JSONObject();
		jsonObj.put("currentProjectId", request.getParameter("currentProjectId"));
		jsonObj.put("tageterProjectId", request.getParameter("tageterProjectId"));
		returnObj = fieldsService.addFieldsArr(jsonObj);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	/**
	 * 
	 *<p>Title: upFields</p>
	 *<p>Description: 更新自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward upFields(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsObj"));
		strObj = strObj.replaceAll("\r", "");
		JSONObject fields = new JSONObject();
		fields.put("projectId", request.getParameter("projectId"));
		fields.put("id", request.getParameter("id"));
		fields.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		fields.put("type", request.getParameter("type"));
		fields.put("minLength", request.getParameter("minLength"));
		fields.put("maxLength", request.getParameter("maxLength"));
		fields.put("expression", request.getParameter("expression"));
		fields.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		fields.put("visibleType", request.getParameter("visibleType"));
		fields.put("role", request.getParameter("role"));
		writeResponse(response, fieldsService.upFields(fields).toString());
		return null;
	}
	
	/**
	 * 
	 *<p>Title: delFields</p>
	 *<p>Description: 删除自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward delFields(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", request.getParameter("projectId"));
		writeResponse(response, fieldsService.delFields(paramObj).toString());
		return null;
	}
	
	/**
	 * 
	 *<p>Title: copyProjectField</p>
	 *<p>Description: 要复制的项目字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward copyProjectField(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}
	
	/**
	 * 
	 *<p>Title: getAllProject</p>
	 *<p>Description: 获取所有项目.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward getAllProject(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = this.getUserSummary(request);
		writeResponse(response, fieldsService.getAllProject(summary.getManager()).toString());
		return null;
	}
	
	/**
	 * 
	 *<p>Title: relatedProject</p>
	 *<p>Description: 根据项目ID查找项目和自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward relatedProject(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsProjectObj"));
		JSONObject fieldsProjectObj = JSONObject.fromObject(strObj);
        fieldsProjectObj.put("projectId", this.getUserSummary(request).getProjectID());
		writeResponse(response, fieldsService.relatedProject(fieldsProjectObj).toString());
		return null;
	}
	
	/**
	 * 
	 *<p>Title: delRelatedProject</p>
	 *<p>Description: 删除关联项目的自定义字段.</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 *
	 */
	public ActionForward delRelatedProject(ActionMapping mapping, ActionForm form
			, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject fieldsProjectObj = null;
		JSONObject returnObj = new JSONObject();
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsProjectObj"));
		fieldsProjectObj = JSONObject.fromObject(strObj);
		fieldsProjectObj.put("projectId", request.getParameter("projectId"));
		if(summary!=null){
			returnObj = fieldsService.delRelatedProject(fieldsProjectObj);
		}
		writeResponse(response, returnObj.toString());
		return null;
	}
}
