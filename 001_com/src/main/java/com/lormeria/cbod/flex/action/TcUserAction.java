/*
 * Struts action methods that serve JSON to a role and user tree tied to test cases. Each handler
 * does the same steps. It reads request parameters and passes text values through
 * Ixvavex.getUTFString. It takes the project ID from the UserSummary stored in the session, calls
 * TcUserService, and writes the JSON with writeResponse or the response writer. A RoleUserBean
 * kept in the session under "RoleUserBean" holds the currently selected role or user: getTree and
 * setRoleUserBean fill it from a tree node ID, and queryRoleInfo reads it back with a fresh user
 * count. Most handlers read the "Summary" attribute directly, so it must be in the session before
 * they run.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcUserService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcUserAction extends BaseAction {
	
	/**
	 * The service is fetched once, when the action instance is built, and every handler below uses
	 * it.
	 */
	private TcUserService tcUserService = ServiceFactory.getInstance()
			.getTcUserService();

	public ActionForward loadAllCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String caseName = request.getParameter("caseName");
		// Only non-empty names are converted; null and "" reach the service unchanged.
		caseName = caseName != null && !"".equals(caseName) ? Ixvavex.getUTFString(caseName) : caseName;
		JSONObject caseList = new JSONObject();
		// The session must hold a UserSummary under "Summary"; otherwise summary is null and the
		// next line throws a NullPointerException.
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		caseList.put("jsonArr",tcUserService.getAllCases(caseName,summary.getProjectID()));
		writeResponse(response, caseList.toString());
		return null;
	}
	@SuppressWarnings("unchecked")
	public ActionForward loadAllRoleCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Query map for getRoleCase: the "id" parameter becomes parentId, and the project comes
		// from the session summary.
		Map allCase = new HashMap();
		String name = request.getParameter("name");
		if (name != null && !"".equals(name)) {
			name = Ixvavex.getUTFString(name);
		}
		String id = request.getParameter("id");
		String level = request.getParameter("level");
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		// An empty name becomes null here, so the service sees null for both a missing and an
		// empty name.
		name = "".equals(name) ? null : name;
		allCase.put("name", name);
		allCase.put("parentId", id);
		allCase.put("level", level);
		allCase.put("projectId", summary.getProjectID());
		List allCases = tcUserService.getRoleCase(allCase);
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = null;
		// A null result yields an empty jsonArr instead of an error.
		if (allCases != null) {
			for (int i = 0; i < allCases.size(); i++) {
				Map set = (Map) allCases.get(i);
				jsonObj = new JSONObject();
				// level 0 (or none) is a branch node, any other level is a leaf
				if (set.get("level") == null
						|| Integer.parseInt(set.get("level").toString()) == 0) {
					jsonObj.put("id", set.get("pkId"));
					jsonObj.put("text", set.get("name"));
					jsonObj.put("leaf", false);
					// The row's tableName is published under the key "tabelName"; both branches
					// write the same keys and differ only in leaf.
					jsonObj.put("tabelName", set.get("tableName"));
					jsonObj.put("parentId", set.get("parentId"));
					jsonObj.put("level", set.get("level"));
				} else {
					jsonObj.put("id", set.get("pkId"));
					jsonObj.put("text", set.get("name"));
					jsonObj.put("leaf", true);
					jsonObj.put("tabelName", set.get("tableName"));
					jsonObj.put("parentId", set.get("parentId"));
					jsonObj.put("level", set.get("level"));
				}
				jsonArr.add(jsonObj);
			}
		}
		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("jsonArr", jsonArr);
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	/**
	 * Refreshes the user count of the session bean's role for the current project, stores the bean
	 * back, then writes {success:true, data:...}. It writes straight to the response writer rather
	 * than through writeResponse.
	 */
	public void queryRoleInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		RoleUserBean bean = (RoleUserBean) session.getAttribute("RoleUserBean");
		// Without a stored bean a new RoleUserBean is used and then saved by setBean below.
		bean = bean == null ? new RoleUserBean() : bean;
		
		int count = tcUserService.getRoleUserCount(bean.getRole(), summary.getProjectID().toString());
		// The count is kept as a string, for example 3 becomes "3".
		bean.setUserCount(String.valueOf(count));
		
		// The bean with the new count goes back into the session, so later reads of "RoleUserBean"
		// see it.
		setBean(request, bean);
		JSONObject result = new JSONObject();
		result.put("success", true);
		result.put("data", tcUserService.getRoleInfo(bean));
		response.getWriter().write(result.toString());
	}

	public ActionForward getUserData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getSession() with no argument creates a session when the request has none.
		request.getSession();
		String type = request.getParameter("type");
		String roleName = request.getParameter("roleName");
		String userName = request.getParameter("userName");
		roleName = roleName != null && !"".equals(roleName) ? Ixvavex.getUTFString(roleName) : roleName;
		userName = userName != null && !"".equals(userName) ? Ixvavex.getUTFString(userName) : userName;
		// This is a local bean, not the session one; it only carries the converted role and user
		// names to the service.
		RoleUserBean bean = new RoleUserBean();
		bean.setRole(roleName);
		bean.setUsername(userName);
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject result = new JSONObject();
		if (bean != null) {
			result.put("success", true);
			// type is passed as received, without conversion.
			result.put("jsonArr",tcUserService.getUserData(bean.getRole(), bean.getUsername(), type,summary.getProjectID().toString()));
		}
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * Removes and then re-adds the attribute, the same steps as the public setBean(bean, request)
	 * overload.
	 */
	private void setBean(HttpServletRequest request, RoleUserBean bean) {
		request.getSession().removeAttribute("RoleUserBean");
		request.getSession().setAttribute("RoleUserBean", bean);
	}
	@SuppressWarnings("unchecked")
	public ActionForward getTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = new JSONObject();
		JSONArray jsonArr = null;
		String nodeId = request.getParameter("id");
		if (nodeId != null && !"".equals(nodeId)) {
			nodeId = Ixvavex.getUTFString(nodeId);
		}
		// "*" is the tree root, every other node describes a role
		if (!"*".equals(nodeId)) {
			// Any value other than "*" is split into the session bean, including null or "", for
			// which setRoleUserBean throws on the split or on indexing.
			setRoleUserBean(nodeId,request);
		}
		// loadRoleTree receives the raw node ID, including the root "*", with an empty second
		// argument.
		jsonArr = tcUserService.loadRoleTree(nodeId, "",summary.getProjectID().toString());
		// When the service returns null the response is just {}.
		if (jsonArr != null) {
			jsonreturn.put("jsonArr", jsonArr);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	@SuppressWarnings("unchecked")
	public ActionForward addRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The language comes from getUserSummary, while the project ID comes from the session
		// attribute directly.
		String lang = getUserSummary(request).getLang();
		String name = request.getParameter("name");
		// Names are converted without a null check; the inTabel and outTabel parameters are passed
		// as received.
		name = Ixvavex.getUTFString(name);
		String enter = request.getParameter("inName");
		enter = Ixvavex.getUTFString(enter);
		String leave = request.getParameter("outName");
		leave = Ixvavex.getUTFString(leave);
		String enterTable = request.getParameter("inTabel");
		String leaveTable = request.getParameter("outTabel");
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = new JSONObject();
		// Whatever the service returns is wrapped under "info".
		jsonreturn.put("info", tcUserService.addRole(name, enter, leave, enterTable,leaveTable,summary.getProjectID().toString(),lang));
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	
	public ActionForward removeRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		String role = request.getParameter("roleName");
		String lang = getUserSummary(request).getLang();
		role = Ixvavex.getUTFString(role);
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		 JSONObject jsonreturn = new JSONObject();
		 // The removal status is wrapped under "info", unlike removeUser, which writes the
		 // service's own JSONObject.
		 jsonreturn.put("info", tcUserService.removeRole(role,summary.getProjectID().toString(),lang));
		 writeResponse(response, jsonreturn.toString());
		 return null;
	}
	
	public ActionForward removeUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		String lang = getUserSummary(request).getLang();
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		String userName = request.getParameter("userName");
		userName = Ixvavex.getUTFString(userName);
		String roleName = request.getParameter("roleName");
		roleName = Ixvavex.getUTFString(roleName);
		// The service builds the whole response object; it is written as is.
		jsonreturn = tcUserService.removeUser(roleName,userName,summary.getProjectID().toString(),lang);
		 writeResponse(response, jsonreturn.toString());
		 return null;
	}
	public ActionForward addUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		String lang = getUserSummary(request).getLang();
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		String name = request.getParameter("name");
		name = Ixvavex.getUTFString(name);
		String roleName = request.getParameter("roleName");
		roleName = Ixvavex.getUTFString(roleName);
		String inCaseTabel = request.getParameter("inCaseTabel");
		inCaseTabel = Ixvavex.getUTFString(inCaseTabel);
		String outCaseTabel = request.getParameter("outCaseTabel");
		outCaseTabel = Ixvavex.getUTFString(outCaseTabel);
		// Arguments go to the service in the order role, user name, input table, output table,
		// project and language.
		jsonreturn = tcUserService.addUser(roleName,name,inCaseTabel,outCaseTabel,summary.getProjectID().toString(),lang);
		 writeResponse(response, jsonreturn.toString());
		 return null;
	}
	@SuppressWarnings("unchecked")
	public ActionForward updateRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		String lang = getUserSummary(request).getLang();
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		String id = request.getParameter("id");
		String oldName = request.getParameter("oldName");
		oldName = Ixvavex.getUTFString(oldName);
		String name = request.getParameter("newName");
		name = Ixvavex.getUTFString(name);
		String enter = request.getParameter("newInName");
		enter = Ixvavex.getUTFString(enter);
		String leave = request.getParameter("newOutName");
		leave = Ixvavex.getUTFString(leave);
		String enterTable = request.getParameter("newInTabel");
		String leaveTable = request.getParameter("newOutTabel");
		String userNum = request.getParameter("userNum");
		// The bean carries the role's current ID, old name and user count from the request so the
		// service can find the role being renamed.
		RoleUserBean bean = new RoleUserBean();
		bean.setRoleId(id);
		bean.setRole(oldName);
		bean.setUserCount(userNum);
		// The new name, enter/leave names and tables are passed separately from the bean holding
		// the old values.
		String flag = tcUserService.updateRole(name, enter, leave, enterTable,leaveTable,bean,summary.getProjectID().toString(),lang);
		if (flag == "success") {
			bean.setRole(name);
			bean.setEnterName(enter);
			bean.setOutName(leave);
			bean.setEnterTable(enterTable);
			bean.setOutTable(leaveTable);
		}
		JSONObject jsonreturn = new JSONObject();
		// The service's status string is returned under "info" whatever its value.
		jsonreturn.put("info", flag);
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	
	public ActionForward updateUserData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Parameter keys are username, oldusername, input (from inArr), output (from outArr), role
		// and projectId; every text value is converted.
		JSONObject param = new JSONObject();
		 param.put("username",Ixvavex.getUTFString(request.getParameter("userName")));
		 param.put("oldusername",Ixvavex.getUTFString(request.getParameter("oldUserName")));
		 param.put("input",Ixvavex.getUTFString(request.getParameter("inArr")));
		 param.put("output",Ixvavex.getUTFString(request.getParameter("outArr")));
		 param.put("role",Ixvavex.getUTFString(request.getParameter("role")));
		 // Here the project ID comes from getUserSummary rather than the "Summary" attribute.
		 param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject json = tcUserService.updateUserData(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward updateUserName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		String lang = getUserSummary(request).getLang();
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject jsonreturn = null;
		String newName = request.getParameter("newname");
		newName = Ixvavex.getUTFString(newName);
		String roleName = request.getParameter("roleName");
		roleName = Ixvavex.getUTFString(roleName);
		String oldName = request.getParameter("oldName");
		oldName = Ixvavex.getUTFString(oldName);
		// Arguments go to the service in the order role, old name, new name, project and language.
		jsonreturn = tcUserService.updateUserName(roleName,oldName,newName,summary.getProjectID().toString(),lang);
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	// nodeId has the form role;enterName;enterTable;outName;outTable
	public void setRoleUserBean(String nodeId,HttpServletRequest request) {
		// Example: "R1;in;tIn;out;tOut" sets role R1, enterName in, enterTable tIn, outName out
		// and outTable tOut, and keeps the whole string as roleId. Fewer than five parts throws
		// ArrayIndexOutOfBoundsException, and trailing empty fields count as missing because split
		// drops them; extra parts are ignored.
		HttpSession session = request.getSession();
		RoleUserBean bean = getUserBean(request);
		String tmp[] = nodeId.split(";");
		bean.setRole(tmp[0]);
		bean.setEnterName(tmp[1]);
		bean.setEnterTable(tmp[2]);
		bean.setOutName(tmp[3]);
		bean.setOutTable(tmp[4]);
		bean.setRoleId(nodeId);
		// Saving is needed here because getUserBean does not store a newly created bean.
		session.setAttribute("RoleUserBean", bean);
	}
	public void setBean(RoleUserBean bean,HttpServletRequest request) {
		HttpSession session = request.getSession();
		session.removeAttribute("RoleUserBean");
		session.setAttribute("RoleUserBean", bean);
	}
	// user has the form role;username
	public void setCurrentUser(String user,HttpServletRequest request) {
		HttpSession session = request.getSession();
		RoleUserBean bean = (RoleUserBean) session.getAttribute("RoleUserBean");
		// Example: "R1;u1" sets role R1 and username u1, and blanks the enter/out fields and user
		// count, so the bean then describes a user rather than a role. Fewer than two parts
		// throws.
		String tmp[] = user.split(";");
		bean = bean == null ? new RoleUserBean() : bean;
		bean.setRole(tmp[0]);
		bean.setUsername(tmp[1]);
		bean.setEnterName("");
		bean.setEnterTable("");
		bean.setOutName("");
		bean.setOutTable("");
		bean.setUserCount("");
		session.setAttribute("RoleUserBean", bean);
	}
	public void setUpdateUser(String username,HttpServletRequest request) {
		// Only the username changes; the other fields keep what the session bean already had.
		RoleUserBean bean = getUserBean(request);
		bean.setUsername(username);
		setBean(bean,request);
	}
	/**
	 * Never returns null, but a bean created here is not put into the session; callers that change
	 * it must store it.
	 */
	public RoleUserBean getUserBean(HttpServletRequest request) {
		HttpSession session = request.getSession();
		RoleUserBean bean = (RoleUserBean) session.getAttribute("RoleUserBean");
		bean = bean == null ? new RoleUserBean() : bean;
		return bean;
	}
	public String getRoleId(HttpServletRequest request) {
		// After setRoleUserBean this is the full semicolon-separated node ID, not a separate key.
		RoleUserBean bean = getUserBean(request);
		return bean.getRoleId();
	}
	public Map getRoleInfo(String nodeId,HttpServletRequest request) {
		Map map = new HashMap();
		// The node ID is parsed into the session bean first. userCount and d_username are not
		// touched by that parse, so they keep values set by earlier calls.
		setRoleUserBean(nodeId,request);
		RoleUserBean bean = getUserBean(request);
		map.put("role", bean.getRole());
		map.put("enterName", bean.getEnterName());
		map.put("enterTable", bean.getEnterTable());
		map.put("outName", bean.getOutName());
		map.put("outTable", bean.getOutTable());
		map.put("userCount", bean.getUserCount());
		map.put("d_username", bean.getUsername());
		return map;
	}
	
	public String getRoleUserName(HttpServletRequest request,
			HttpServletResponse response) {
		// With no stored bean this reads a new, unsaved RoleUserBean.
		RoleUserBean bean = getUserBean(request);
		return bean.getUsername();
	}

}
