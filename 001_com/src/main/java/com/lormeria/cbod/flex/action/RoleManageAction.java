/*
 * Struts action methods for roles, states and workflows. Each builds a params JSONObject from
 * request parameters or the session's user summary, calls one method of the role service from
 * ServiceFactory, and writes the returned JSON. createEachWorkflow also writes the workflow id
 * returned by the service back into the user summary. getEachWorkflow later reads that id, so the
 * two methods share this session state.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.RoleManageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RoleManageAction extends BaseAction{

	/**
	 * Package-private field, filled once per action instance and shared by every method.
	 */
	RoleManageService roleService = ServiceFactory.getInstance().getRoleManageService();
	
	/**
	 * 查询所有角色信息
	 */
	public ActionForward queryAllRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		// The empty object created here is replaced by the service result before anything is
		// written.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		json = roleService.queryAllRole(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/*
	 * 添加角色 
	 */
	public ActionForward addRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Role name and description are passed raw and without a project id, unlike queryAllRole,
		// which filters by project.
		params.put("roleName", request.getParameter("roleName"));
		params.put("roleDesc", request.getParameter("roleDesc"));
		json = roleService.addRole(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加状态
	 */
	public ActionForward addState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
			
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("name", request.getParameter("name"));
		json = roleService.addState(params);
		writeResponse(response, json.toString());
		return null;
		
	}
	
	/*
	 * 删除角色 
	 */
	public ActionForward deleteRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
	
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("roleId", request.getParameter("roleId"));
		json = roleService.deleteRole(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/*
	 *删除状态 
	 */
	public ActionForward deleteState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
	
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("stateId", request.getParameter("stateId"));
		json = roleService.deleteState(params);
		writeResponse(response, json.toString());
		return null;
		
	}
	
	/**
	 * 根据角色查询工作流信息
	 */
	public ActionForward getWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// roleIds is passed as one raw string and is not split here.
		params.put("roleIds", request.getParameter("roleIds"));
		json = roleService.getWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询工作流信息
	 */
	public ActionForward getEachWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Reads the workflow id held in the session summary, which createEachWorkflow replaces
		// after a save that reports success.
		params.put("workflowId", this.getUserSummary(request).getWorkflowId());
		params.put("projectId", this.getUserSummary(request).getProjectID());
		json = roleService.getEachWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 在新的工作流中创建所有角色与状态信息
	 */
	public ActionForward createWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("role",Ixvavex.getUTFString(request.getParameter("role")));
		params.put("workflow", Ixvavex.getUTFString(request.getParameter("workflow")));
		// getRealPath("/") gives the file-system path of the web application root, or null when
		// the container cannot map it to a real path.
		params.put("path", request.getRealPath("/"));
		json = roleService.createWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 在当前项目的工作流中创建所有角色与状态信息
	 */
	public ActionForward createEachWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("role",Ixvavex.getUTFString(request.getParameter("role")));
		params.put("workflow", Ixvavex.getUTFString(request.getParameter("workflow")));
		// Unlike createWorkflow, the path comes from BaseAction's getContextPath instead of
		// getRealPath, and isUsed is passed raw.
		params.put("path", this.getContextPath(request, "/"));
		params.put("projectId", this.getUserSummary(request).getProjectID());
		params.put("isUsed", request.getParameter("isUsed"));
		json = roleService.createEachWorkflow(params);
		// The service result must carry a boolean "flag". When it is true, its "workflowId"
		// replaces the session's workflow id, so later getEachWorkflow calls in this session read
		// the new workflow.
		if(json.getBoolean("flag")){
			this.getUserSummary(request).setWorkflowId(json.getInt("workflowId"));
		}	
		writeResponse(response, json.toString());
		return null;
	}
}
