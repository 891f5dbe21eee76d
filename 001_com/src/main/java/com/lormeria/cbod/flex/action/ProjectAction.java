/*
 * Serves project, user, category, lock and workflow requests by turning each request into a
 * service call. Each handler reads request parameters and the session's UserSummary and packs them
 * into a JSONObject or a ProjectTable. It then calls ProjectService, or ILockManageService for
 * lock data, and writes the returned JSON as the response body. Every handler returns null, so
 * Struts forwards nowhere and the written text is the whole response. Several handlers limit
 * results by the user's manager value, sending 0 instead for the user named admin. Only
 * addOtherProjectWorkflow changes session state, by storing a workflow id in the UserSummary.
 */
package com.lormeria.cbod.flex.action;

import com.allarel.struts.controller.PageLoadService;
import com.hibernate.mapping.ProjectTable;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ILockManageService;
import com.lormeria.cbod.flex.service.inter.ProjectService;
import com.lormeria.cbod.priority.Role;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @see ProjectService
 */
public class ProjectAction extends BaseAction {
	
	/**
	 * Both services are fetched from the ServiceFactory singleton once, when the action object is
	 * built, and every handler call on this instance then reuses them.
	 */
	private ProjectService projectService = ServiceFactory.getInstance().getProjectService();
	private ILockManageService lockManageService = ServiceFactory.getInstance().getLockManageService();
	/**
	 * loading project
	 */
	public ActionForward loadProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// The project id comes from the session, not the request, so this lists paging data for
		// the project the user is currently in.
		param.put("projectId", getUserSummary(request).getProjectID());
		// pageIndex and pageCount are passed as the raw request strings, or null when absent; any
		// parsing or defaulting is left to ProjectService.loadProject.
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		UserSummary summary = getUserSummary(request);
		// Only an exact, case-sensitive user name of admin gets manager 0; any other user is
		// scoped by the manager value held in their session summary.
		if(summary.getUserName().equals("admin")){
			param.put("manager", 0);
		}else{
			param.put("manager", summary.getManager());
		}
		json = projectService.loadProject(param);
		// isAdmin is added to the service result after the call, so the client receives the user's
		// access level alongside the page. The name isAdmin holds the access level value itself,
		// not a boolean.
		json.put("isAdmin", getUserSummary(request).getAccessLevel());
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * search project
	 */
	public ActionForward loadProjectByCondition(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Uses the same service method as loadProject, but passes -1 instead of the session
		// project id and adds the name and code filters from the request.
		param.put("projectId", -1);
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		// name and code go in without Ixvavex.getUTFString, unlike the name parameters in
		// addCategory and the addProjectNew family.
		param.put("name", request.getParameter("name"));
		param.put("code", request.getParameter("code"));
		UserSummary summary = getUserSummary(request);
		if(summary.getUserName().equals("admin")){
			param.put("manager", 0);
		}else{
			param.put("manager", summary.getManager());
		}
		json = projectService.loadProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * loading all projects
	 */
	public ActionForward loadAllProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary summary = getUserSummary(request);
		if(summary.getUserName().equals("admin")){
			param.put("manager", 0);
		}else{
			param.put("manager", summary.getManager());
		}
		// Unlike the paged loaders, only the manager scope is sent, with no page index, page count
		// or project id.
		json = projectService.loadAllProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward deleteProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// The request parameter ids is stored under the key pids, which is the key
		// ProjectService.deleteProject receives.
		param.put("pids", request.getParameter("ids"));
		json = projectService.deleteProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	
	public ActionForward addProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectName", request.getParameter("projectName"));
		// isFree, lang and manager come from the session summary; the other fields come from the
		// request. Manager here is always the summary value, with no admin override.
		param.put("isFree", getUserSummary(request).isVersionFree());
		param.put("status", request.getParameter("status"));
		param.put("enable", request.getParameter("enable"));
		param.put("description", request.getParameter("description"));
		param.put("lang", getUserSummary(request).getLang());
		param.put("manager", getUserSummary(request).getManager());
		json = projectService.addProject(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addProjectNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The web application's file-system root is passed to the service together with the
		// free-version flag and language.
		String realPath = getServlet().getServletContext().getRealPath("/");
		UserSummary summary = getUserSummary(request);
		boolean isFree = summary.isVersionFree();
		String lang = summary.getLang();
		ProjectTable project = new ProjectTable();
		// Text fields are passed through Ixvavex.getUTFString before they are stored. The phone,
		// time, resource and manager fields below are stored as received.
		project.setName(Ixvavex.getUTFString(request.getParameter("name")));
		// status and enable are parsed as shorts. A missing or non-numeric value throws
		// NumberFormatException, which leaves this method before the service is called.
		project.setStatus(Short.parseShort(request.getParameter("status")));
		project.setEnabled(Short.parseShort(request.getParameter("enable")));
		project.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		project.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		// proType, parentSystem, testType and scope must also be valid integers; for example "3"
		// gives 3, while "" or a missing parameter throws.
		project.setPro_type(Integer.parseInt(request.getParameter("proType")));
		project.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		project.setPro_pm(request.getParameter("pm"));
		project.setPro_pm_phone(request.getParameter("pmPhome"));
		project.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		project.setPro_planBeginTime(request.getParameter("planBeginTime"));
		project.setPro_planEndTime(request.getParameter("planEndTime"));
		project.setPro_testResouce(request.getParameter("resouce"));
		project.setPro_testManager(request.getParameter("testManager"));
		project.setPro_tm_phone(request.getParameter("tmPnone"));
		project.setPro_beginTime(request.getParameter("beginTime"));
		project.setPro_endTime(request.getParameter("endTime"));
		project.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		// The person count is the one numeric field that is optional: "12" gives 12, and an empty,
		// missing or non-numeric value leaves it at 0 because the parse exception is swallowed.
		int personNum = 0;
		try {
			personNum = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {
		}
		project.setPro_person_number(personNum);
		project.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		project.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		
		// The manager is set with the same admin rule the list handlers use, so a project created
		// by admin is stored with manager 0.
		if(summary.getUserName().equals("admin")){
			project.setManager(0);
		}else{
			project.setManager(summary.getManager());
		}
		
		JSONObject jsonObj = new JSONObject();
		// The free-form attribute text travels in its own JSONObject under the key attribute,
		// separate from the ProjectTable fields.
		jsonObj.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		JSONObject json = projectService.addProjectNew(project, isFree,jsonObj,realPath,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 
	 * Module add project
	 */
	public ActionForward ModuleAddProjectNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Builds the same ProjectTable as addProjectNew, but also sets the id from the projectId
		// parameter before handing it to ModuleAddProjectNew.
		String realPath = getServlet().getServletContext().getRealPath("/");
		UserSummary summary = getUserSummary(request);
		boolean isFree = summary.isVersionFree();
		String lang = getUserSummary(request).getLang();
		ProjectTable project = new ProjectTable();
		// projectId must parse as an int; a missing value throws before any other field is read.
		project.setId(Integer.parseInt(request.getParameter("projectId")));
		project.setName(Ixvavex.getUTFString(request.getParameter("name")));
		project.setStatus(Short.parseShort(request.getParameter("status")));
		project.setEnabled(Short.parseShort(request.getParameter("enable")));
		project.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		project.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		project.setPro_type(Integer.parseInt(request.getParameter("proType")));
		project.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		project.setPro_pm(request.getParameter("pm"));
		project.setPro_pm_phone(request.getParameter("pmPhome"));
		project.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		project.setPro_planBeginTime(request.getParameter("planBeginTime"));
		project.setPro_planEndTime(request.getParameter("planEndTime"));
		project.setPro_testResouce(request.getParameter("resouce"));
		project.setPro_testManager(request.getParameter("testManager"));
		project.setPro_tm_phone(request.getParameter("tmPnone"));
		project.setPro_beginTime(request.getParameter("beginTime"));
		project.setPro_endTime(request.getParameter("endTime"));
		project.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		
		// Here the manager is set before the person count is read, which does not matter because
		// each setter writes a separate field.
		if(summary.getUserName().equals("admin")){
			project.setManager(0);
		}else{
			project.setManager(summary.getManager());
		}
		
		int personNum = 0;
		try {
			personNum = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {
		}
		project.setPro_person_number(personNum);
		project.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		project.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		JSONObject json = projectService.ModuleAddProjectNew(project, isFree,jsonObj,realPath,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	

	/**
	 * get all of users
	 */
	public ActionForward getAllUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		// The constant-first comparison returns false rather than throwing when the session user
		// name is null.
		if ("admin".equals(summary.getUserName())) {
			param.put("manager", 0);
		}else{
			param.put("manager", summary.getManager());
		}
		// The manager value is written into a JSONObject and read back with getInt so that the
		// service receives a plain int.
		writeResponse(response, projectService.getAllUser(param.getInt("manager")).toString());
		return null;
	}

	/**
	 * Update Project
	 */
	public ActionForward updateProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Both projectId and id are forwarded as raw request strings; ProjectService.updateProject
		// decides how each one is used.
		param.put("projectId", request.getParameter("projectId"));
		param.put("id", request.getParameter("id"));
		param.put("projectName", request.getParameter("projectName"));
		param.put("status", request.getParameter("status"));
		param.put("enable", request.getParameter("enable"));
		param.put("description", request.getParameter("description"));	
		json = projectService.updateProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Update Project
	 */
	public ActionForward updateProjectNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		ProjectTable project = new ProjectTable();
		// id must be a valid integer. It is stored in the ProjectTable and also passed to the
		// service as a separate argument.
		project.setId(Integer.parseInt(request.getParameter("id")));
		project.setName(Ixvavex.getUTFString(request.getParameter("name")));
		project.setStatus(Short.parseShort(request.getParameter("status")));
		project.setEnabled(Short.parseShort(request.getParameter("enable")));
		project.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		project.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		project.setPro_type(Integer.parseInt(request.getParameter("proType")));
		project.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		project.setPro_pm(request.getParameter("pm"));
		// In this update path pmPhome and tmPnone go through Ixvavex.getUTFString, whereas the two
		// add handlers store them as received.
		project.setPro_pm_phone(Ixvavex.getUTFString(request.getParameter("pmPhome")));
		project.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		project.setPro_planBeginTime(request.getParameter("planBeginTime"));
		project.setPro_planEndTime(request.getParameter("planEndTime"));
		project.setPro_testResouce(request.getParameter("resouce"));
		project.setPro_testManager(request.getParameter("testManager"));
		project.setPro_tm_phone(Ixvavex.getUTFString(request.getParameter("tmPnone")));
		project.setPro_beginTime(request.getParameter("beginTime"));
		project.setPro_endTime(request.getParameter("endTime"));
		project.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		// As in the add handlers, an absent or non-numeric number yields a person count of 0.
		int personNum = 0;
		try {
			personNum = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {
		}
		project.setPro_person_number(personNum);
		project.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		project.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		// The JSONObject first carries only the attribute text; the next statement replaces it
		// with the service result, which is what gets written.
		JSONObject json = new JSONObject();
		json.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		json = projectService.updateProjectNew(project,project.getId(),json);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * load users of current project
	 */
	public ActionForward queryUserOfProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		UserSummary summary = getUserSummary(request);
		// The manager value is the session one without the admin override, so admin is scoped by
		// its own stored manager here.
		param.put("manager", summary.getManager());
		json = projectService.queryUserOfProject(param,lang);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward loadRole(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Only projectId is sent; the service decides which roles belong to that project.
		param.put("projectId", request.getParameter("projectId"));
		json = projectService.loadRole(param);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * query users to add project
	 */
	public ActionForward queryUserNotInCurrentProjectByCondition(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		// The query text is passed through Ixvavex.getUTFString, while projectId and type are
		// forwarded as raw strings.
		param.put("queryName", Ixvavex.getUTFString(request.getParameter("queryName")));
		param.put("type", request.getParameter("type"));
		UserSummary summary = getUserSummary(request);
		// The manager scope also bounds which users are offered for the project;
		// queryUserByUserName reuses this same service method.
		param.put("manager", summary.getManager());
		json = projectService.queryUserNotInCurrentProjectByCondition(param);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * add users to current project
	 */
	public ActionForward addUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// addUsers and updateUserRight send identical keys (projectId, userIds, role, fun_groups)
		// and differ only in the service method called.
		param.put("projectId", request.getParameter("projectId"));
		param.put("userIds", request.getParameter("userIds"));
		param.put("role", request.getParameter("role"));
		param.put("fun_groups", request.getParameter("fun_groups"));
		// userIds is forwarded as one raw string; any splitting into individual ids happens inside
		// add_users_proj.
		json = projectService.add_users_proj(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward updateUserRight(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		param.put("userIds", request.getParameter("userIds"));
		param.put("role", request.getParameter("role"));
		param.put("fun_groups", request.getParameter("fun_groups"));
		json = projectService.updateUserRight(param);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * delete users from current project
	 */
	public ActionForward deleteUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Only the project and user ids are sent, so role and function-group data are left for
		// delete_users_proj to handle.
		param.put("projectId", request.getParameter("projectId"));
		param.put("userIds", request.getParameter("userIds"));
		json = projectService.delete_users_proj(param);
		writeResponse(response, json.toString());
		return null;
	}
	
    public ActionForward isBookMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
    	JSONObject json = new JSONObject();
    	JSONObject param = new JSONObject();
    	// value is forwarded unparsed with the project and user ids; isBookMail interprets it for
    	// those users.
    	param.put("projectId", request.getParameter("projectId"));
    	param.put("userIds", request.getParameter("userIds"));
    	param.put("value",request.getParameter("value"));
    	json = projectService.isBookMail(param);
    	writeResponse(response,json.toString());
    	return null;
    }

	/**
	 * query all categories
	 */
	public ActionForward queryAllCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// The same param object is passed to both services, so the lock lookup sees the same
		// projectId and parentId as the category query.
		param.put("projectId", request.getParameter("projectId"));
		param.put("parentId", request.getParameter("parentId"));
		json = projectService.queryAllCategory(param);
		// The lock service's lockManageArr array is copied into the category result, so the client
		// gets categories and lock settings in one reply. json-lib's getJSONArray throws if that
		// key is absent from the lock service's result.
		json.put("lockManageArr", lockManageService.getLockManage(param, lang).getJSONArray("lockManageArr"));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * add category
	 */
	public ActionForward addCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		param.put("parentId", request.getParameter("parentId"));
		// Only the category name goes through Ixvavex.getUTFString; the two ids are forwarded as
		// raw strings.
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json = projectService.addCategory(param);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * delete category
	 */
	public ActionForward deleteCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		// The category to delete is given by id and sent together with its project id.
		param.put("id", request.getParameter("id"));
		json = projectService.deleteCategory(param);
		writeResponse(response, json.toString());
		return null;
	}
	
    public ActionForward upLockManage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
    	// The lockMangeObj parameter must hold JSON object text; JSONObject.fromObject parses it
    	// and throws on malformed input.
    	String strObj = Ixvavex.getUTFString(request.getParameter("lockMangeObj"));
    	JSONObject lockManagetObj =  JSONObject.fromObject(strObj);
    	// projectId from the request is put last, so it replaces any projectId key inside the
    	// posted lock object.
    	lockManagetObj.put("projectId", request.getParameter("projectId"));
		writeResponse(response, lockManageService.upLockManage(lockManagetObj).toString());
		return null;
	}
    
    /**
	 * get projects associated with workflow
	 */
	public ActionForward getWorkflowProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("workflowId", request.getParameter("workflowId"));
		UserSummary summary = getUserSummary(request);
		// The manager value comes from the session without the admin override.
		param.put("manager", summary.getManager()); 
		json = projectService.getWorkflowProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * add project associate workflow
	 */
	public ActionForward addWorkflowToProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("workflowId", request.getParameter("workflowId"));
		// ids is forwarded unparsed; the service links those projects to the given workflow.
		param.put("ids", request.getParameter("ids"));
		json = projectService.addWorkflowToProject(param);
		writeResponse(response, json.toString());
		return null;
	}
    
    /**
	 * do query menu
	 */
	public ActionForward doQueryMenu(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		// The menu is built by PageLoadService from the session role and language, so it reflects
		// the logged-in user rather than any request parameter.
		Role objrole = getUserSummary(request).getUserRole();
		String lang = getUserSummary(request).getLang();
		List<JSONObject> menuList = PageLoadService.getNewInstance().getMenuJSON(objrole,lang);
		// The list of menu JSONObjects is placed under menuList, so the response is a single
		// object rather than a bare array.
		json.put("menuList", menuList);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward loadProjectProcess(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		// The session's current project is used, so the request needs no project parameter.
		param.put("projectId", getUserSummary(request).getProjectID());
		json = projectService.queryProjectProcess(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward searchProjectAtts(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String lang = getUserSummary(request).getLang();
		// projectId must be a valid integer; a missing or non-numeric value throws
		// NumberFormatException before the service is called.
		Integer projectId= Integer.parseInt(request.getParameter("projectId"));
		json = projectService.searchProjectAtts(projectId,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadCurrentProjectInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		// As in searchProjectAtts, the project id is parsed from the request and a bad value
		// throws before the lookup.
		Integer projectId = Integer.parseInt(request.getParameter("projectId"));
		JSONObject json = projectService.getCurrentProjectInfo(projectId,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward addOtherProjectWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		// The workflow is attached to the session's current project, and workflowId is taken from
		// the request.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("workflowId", request.getParameter("workflowId"));
		JSONObject json = projectService.addOtherProjectWorkflow(param);
		// The session's workflow id is changed only when the service reports flag true, so a
		// failed attach leaves the UserSummary as it was.
		if(json.getBoolean("flag") == true){
			getUserSummary(request).setWorkflowId(param.getInt("workflowId"));
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward queryUserByUserName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		// Reuses queryUserNotInCurrentProjectByCondition with the session project, type fixed at
		// 1, and the userName parameter sent as queryName.
		param.put("projectId", getUserSummary(request).getProjectID());	
		param.put("queryName", Ixvavex.getUTFString(request.getParameter("userName")));
		param.put("type", 1);
		// The manager value is the session one, with no admin override.
		param.put("manager", getUserSummary(request).getManager());
		writeResponse(response, projectService.queryUserNotInCurrentProjectByCondition(param).toString());
		return null;
	}
	
	public ActionForward queryUserInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		// The value text is passed through Ixvavex.getUTFString, while type is forwarded as the
		// raw request string.
		param.put("value", Ixvavex.getUTFString(request.getParameter("value")));
		param.put("type", request.getParameter("type"));
		writeResponse(response, projectService.queryUserInfo(param).toString());
		return null;
	}
	
	public ActionForward queryUserForProjectByProCode(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		getUserSummary(request).getLang();
		
		JSONObject param = new JSONObject();
		// The project code is passed through Ixvavex.getUTFString, and type is forwarded unparsed
		// to the service.
		param.put("procode", Ixvavex.getUTFString(request.getParameter("procode")));
		param.put("type", request.getParameter("type"));
		writeResponse(response, projectService.queryUserForProjectByProCode(param).toString());
		return null;
	}
	
	/**
	 * 根据缺陷code查询缺陷信息
	 */
	public ActionForward loadBugInfoByCode(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		JSONObject param = new JSONObject();
		// The bug code is passed through Ixvavex.getUTFString before the lookup; it is the only
		// key sent.
		param.put("bugcode", Ixvavex.getUTFString(request.getParameter("bugcode")));
		writeResponse(response, projectService.loadBugInfoByCode(param).toString());
		return null;
	}
	public ActionForward loadProject_state(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject returnObj = new JSONObject();
		JSONObject param = new JSONObject();
		// The state is read for the session's current project, not for a project named in the
		// request.
		param.put("projectId", getUserSummary(request).getProjectID());
		returnObj=projectService.loadProject_state(param);
		writeResponse(response, returnObj.toString());
		return null;
	}
	public ActionForward updateData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject returnObj = new JSONObject();
		JSONObject param = new JSONObject();
		// The request parameter proId is stored under the key projectId, which is the key the
		// service reads.
		param.put("projectId", request.getParameter("proId"));
		returnObj=projectService.updateData(param);
		writeResponse(response, returnObj.toString());
		return null;
	}
	public ActionForward updateDictData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		JSONObject returnObj = new JSONObject();
		JSONObject param = new JSONObject();
		// updateDictData uses the same proId-to-projectId mapping as updateData and differs only
		// in the service method called.
		param.put("projectId", request.getParameter("proId"));
		returnObj=projectService.updateDictData(param);
		writeResponse(response, returnObj.toString());
		return null;
	}
}
