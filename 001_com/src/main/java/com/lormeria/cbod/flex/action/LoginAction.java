/*
 * Struts dispatch actions that sign users in and out and keep a per-session UserSummary under the
 * "Summary" attribute, mostly answering with a JSON string via writeResponse and returning null so
 * no forward is taken. login and adminLogin check name and password through the account DAO and
 * split users on access level 7. On auto-login, login hands straight to loginSelectProgram, which
 * loads project, role and permissions and records login history. changeProject and queryProject
 * work on a stored summary, and logout drops a project entry. loginFromRtix stores its outcome in
 * vp* session attributes and redirects, and checkLoginSource turns them into JSON.
 */
package com.lormeria.cbod.flex.action;

import com.allarel.struts.controller.EncodingActionServlet;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.runner.ETCExecutor;
import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO;
import com.lormeria.cbod.flex.synchornized.LoginHistoryDeal;
import com.lormeria.cbod.priority.Application;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.appbean.AppBeanFactory;
import com.norvono.webteller.appbean.UserAccount;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mypack.DBconfig;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginAction extends BaseAction {
	/**
	 * Account DAO shared by every request this action serves; lookups by name and password or by
	 * id, user updates and module-button roles all go through it.
	 */
	private IAccountDAO userAccount = BugDAOFactory.getInstance().getAccountDAO();

	public ActionForward login(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// flag starts true and each failure branch below turns it false; the client reads it
		// together with errorInfo.
		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
		HttpSession session = request.getSession(true);
		// An errorInfo left in the session earlier is reported once and then removed, so the next
		// attempt proceeds normally.
		if(session.getAttribute("errorInfo")!=null)
		{
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", session.getAttribute("errorInfo"));
			session.removeAttribute("errorInfo");
			this.writeResponse(response, jsonreturn.toString());
		return null;
		}
		String language = request.getParameter("language");
		String username = Ixvavex.getUTFString(request.getParameter("username"));
		String password = request.getParameter("password");
		// isAutoLogin must be present and numeric; parseInt throws for null or non-numeric text,
		// and the exception leaves the method.
		Integer isAutoLogin = Integer.parseInt(request
				.getParameter("isAutoLogin"));
		UserTable userTable = this.userAccount.getUserByName(username, password);
		// logflag stays true for every rejection (unknown user, access level 7, full license
		// count); only a false value lets the summary be filled in below.
		boolean logflag = true;
		UserSummary objSummary = (UserSummary) session.getAttribute("Summary");
		// Access level 7 is refused here and accepted only by adminLogin.
		if (userTable != null && userTable.getAccessLevel() != 7) {
			PageForm pageform = new PageForm();
			if (objSummary == null)
				objSummary = new UserSummary();
			logflag = false;
			log.info(EncodingActionServlet.icheck.getType());
			// versionFree is true when the checker type is 0; only when it is false is a license
			// slot claimed for this address, session id and user.
			objSummary.setVersionFree((EncodingActionServlet.icheck
					.getType() / 1) == 0);
			if(!objSummary.isVersionFree())
			{
				log.info("............not free");
				// If the slot cannot be added, the reply carries "license count is full" and
				// logflag goes back to true, so no session state is written.
				if(!pageform.addClientAfterCheckLicense(request.getRemoteAddr(),session.getId(),
						userTable.getUsername(),userTable.getAccessLevel().shortValue(),userTable.getCurrentProjectId()))
				{
					jsonreturn.put("flag",false);
					jsonreturn.put("errorInfo","license count is full");
					logflag = true;
				}
			}
		} else {
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "login_error");
		}
		if (!logflag) {
			// Project id -1 marks a summary with no project chosen yet; loginSelectProgram and
			// queryProject both test for it.
			objSummary.setProjectID(-1);
			objSummary.setUserID(userTable.getId());
			objSummary.setUserName(userTable.getUsername());
			objSummary.setUserORadmin(String.valueOf(userTable.getId()));
			objSummary.setAccessLevel(userTable.getAccessLevel());
			objSummary.setWorkflowId(1);
			objSummary.setLang(language);
			objSummary.setManager(userTable.getManager());
			session.setAttribute("Summary", objSummary);
			session.setAttribute("language", language);
			TCLang.setLanguage(language);
			if (userTable != null) {
				jsonreturn.put("userId", userTable.getId());
				// With auto-login 1 and a stored current project other than -1, the project is
				// preset and loginSelectProgram writes the whole reply, so this method returns
				// without writing a second one; otherwise info 1 is returned, while
				// loginSelectProgram answers with info 0.
				if ((isAutoLogin == 1)
						&& (userTable.getCurrentProjectId() != -1)) {
					objSummary.setProjectID(userTable.getCurrentProjectId());
					loginSelectProgram(mapping, form, request, response);
					return null;
				} 
				jsonreturn.put("info", 1);
			} 
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	public ActionForward loginSelectProgram(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonreturn = new JSONObject();
		// getSession(false) expects the session created by login; the language from this request
		// replaces the one stored at login.
		HttpSession session = request.getSession(false);
		UserSummary objSummary = (UserSummary) session.getAttribute("Summary"); 
		String language = request.getParameter("language");
		if (objSummary != null)
			objSummary.setLang(language);
		session.setAttribute("language", language);
		TCLang.setLanguage(language);
		try {
			if (objSummary != null) {
				UserTable userTable = this.userAccount.getUserById(objSummary
						.getUserID());
				// A projectId parameter overrides the project preset by login's auto-login path;
				// without it the summary's current project, possibly -1, is used.
				String projectId = request.getParameter("projectId");
				if (projectId != null) {
					objSummary.setProjectID(Integer.parseInt(projectId));
					userTable.setCurrentProjectId(Integer.parseInt(projectId));

				}
				IProjectDAO project = DAOFactory.getInstance()
						.getProjectDAO();
				// Access level is replaced by the user's role in that project, so the role and
				// permission lookups below use the project role rather than the account level.
				objSummary.setAccessLevel(project.queryProjectRole(objSummary
						.getProjectID(), objSummary.getUserID()));
				ProjectTable projectTable = project.queryProjectById(objSummary.getProjectID());

				// A missing project, or one whose enabled value is not 1, removes the summary from
				// the session and replies no_project.
				if ((projectTable == null) || (projectTable.getEnabled() != 1)) {
					session.removeAttribute("Summary");
					jsonreturn.put("flag", false);
					jsonreturn.put("errorInfo", "no_project");
					writeResponse(response, jsonreturn.toString());
					return null;
				}
				objSummary.setProjectName(projectTable.getName());
				objSummary.setWorkflowId(projectTable.getWorkflow());
				objSummary.setProjectID(projectTable.getId());
				objSummary.setProCode(projectTable.getPro_code());
				userTable.setCurrentProjectId(projectTable.getId());
				if(objSummary.getProjectID()!=-1)
				{
					new Priority();
					Role objrole = Priority.getRoleByUsername(objSummary.getUserID(), objSummary.getAccessLevel(),objSummary.getProjectID());
					objrole.fabricate(objSummary.getProjectID());
					Application objApplication = objrole.getApplication("handtest");
					Application application = objrole.getApplication("ispr");
					objSummary.setUserRole(objrole);
					// With handtest enabled the permission is the ispr state, otherwise false;
					// e.g. handtest on and ispr off gives false.
					if (objApplication.isEnabled()) {
						objSummary.setPermissions(application.isEnabled());
					} else {
						objSummary.setPermissions(objApplication.isEnabled());
					}
				}
				// A result of 0 gives license_fail and 2 gives license_is_full; any other value
				// completes the login.
				int validateType = PageForm.checkLicenseIsAvaliable(request.getRemoteAddr(), request.getSession().getId(), objSummary.getUserName());
				if(validateType == 0){
					jsonreturn.put("flag", false);
					jsonreturn.put("errorInfo", "license_fail");
				}else if(validateType == 2){
					jsonreturn.put("flag", false);
					jsonreturn.put("errorInfo", "license_is_full");
				}else{
					// A copy of the summary is stored keyed by its project id; logout removes the
					// entry for one project and clears the session only when avaliable() returns
					// false.
					UserSummary tmpUserInfo =objSummary.copy();
					objSummary.addUserInfo(objSummary.getProjectID(), tmpUserInfo);
					userTable.setLastVisit(StringUtil.getNowDate());
					userAccount.updateUser(userTable);
					jsonreturn.put("projectName", projectTable.getName());
					jsonreturn.put("info", 0);
					jsonreturn.put("flag", true);
					jsonreturn.put("projectId", objSummary.getProjectID());
					jsonreturn.put("projectEnable", projectTable.getEnabled());
					jsonreturn.put("projectStatus", projectTable.getStatus().intValue());
					jsonreturn.put("projectDescription", projectTable.getDescription());
					jsonreturn.put("userId", userTable.getId());
					jsonreturn.put("realName", userTable.getRealname());
					WorkflowBean wfBean = new WorkflowBean();
					session.setAttribute("wfBean", wfBean);
					objSummary.setWfBean(wfBean);
					// History key is userId_projectId, e.g. user 5 in project 12 gives "5_12";
					// adminLogin uses "_-1" instead.
					LoginHistoryDeal.addLoginHistory(userTable.getId() + "_"+ objSummary.getProjectID(), request.getRemoteAddr());
				}
			} else {
				jsonreturn.put("flag", false);
			}
			// These two fields are added on every path that reaches here, including failed license
			// checks; any exception in the try block becomes flag false with login_exception.
			jsonreturn.put("onLineNum", EncodingActionServlet.list.size());
			jsonreturn.put("ModultButRole", this.userAccount.getModuleButRole(getUserSummary(request).getUserID(), getUserSummary(request).getProjectID()));
		} catch (Exception ex) {
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "login_exception");
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	public ActionForward adminLogin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
		HttpSession session = request.getSession(true);
		if(session.getAttribute("errorInfo")!=null)
		{
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", session.getAttribute("errorInfo"));
			session.removeAttribute("errorInfo");
			this.writeResponse(response, jsonreturn.toString());
		return null;
		}
		String username = Ixvavex.getUTFString(request.getParameter("username"));
		String password = request.getParameter("password");
		String language = request.getParameter("language");
		UserTable userTable = this.userAccount.getUserByName(username, password);
		// Only access level 7 passes; the summary starts at project -1 and skips license checks
		// and loginSelectProgram.
		if ((userTable != null) && (userTable.getAccessLevel() == 7)) {
			UserSummary objSummary = new UserSummary();
			objSummary.setProjectID(-1);
			objSummary.setUserID(userTable.getId());
			objSummary.setUserName(userTable.getUsername());
			objSummary.setUserORadmin(String.valueOf(userTable.getId()));
			objSummary.setAccessLevel(userTable.getAccessLevel());
			objSummary.setManager(userTable.getManager());
			objSummary.setWorkflowId(1);
			objSummary.setLang(language);
			TCLang.setLanguage(language);
			session.setAttribute("Summary", objSummary);
			LoginHistoryDeal.addLoginHistory(userTable.getId() + "_-1", request.getRemoteAddr());
			jsonreturn.put("onLineNum", EncodingActionServlet.list.size());
			// The reply adds the online count, the configured database name and the manager value.
			jsonreturn.put("dbName", DBconfig.db_name);
			jsonreturn.put("manager", userTable.getManager());
		} else {
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "login_error");
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	public ActionForward logout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonreturn = new JSONObject();
		HttpSession session = request.getSession(false);
		// Without a projectId parameter the entry for -1 is removed, the id a summary holds before
		// any project is chosen.
		Integer projectId = -1;
		if (request.getParameter("projectId") != null) {
			projectId = Integer.parseInt(request.getParameter("projectId"));
		}

		if (session != null) {
			UserSummary objSummary = (UserSummary) session
					.getAttribute("Summary");
			if (objSummary != null) {
				objSummary.removeProjectUserInfo(projectId);
				// Only when avaliable() returns false are the license client, any running
				// ETCExecutor and the stepped workflow activity released and the summary removed;
				// otherwise the summary stays in the session.
				if (!objSummary.avaliable()) {
					PageForm pageForm = new PageForm();
					pageForm.removeClient(request);
					ETCExecutor etcr = (ETCExecutor) session.getAttribute("ETCExecutor");
					if (etcr != null) {
						etcr.cancelRun();
					}
					session.removeAttribute("ETCExecutor");
					if (objSummary != null) {
						WorkflowBean wfBean = objSummary
								.getWfBean();

						if (wfBean != null) {
							wfBean.abandonSteppedActivity(0);
						}
					}
					session.removeAttribute("Summary");
					session = null;
				}
			}
		}
		// flag is true whether or not anything was removed.
		jsonreturn.put("flag", true); 
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	public ActionForward changeProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession(false);
		JSONObject jsonreturn = new JSONObject();
		try {
			if (session != null) {
				// Unlike loginSelectProgram, this builds its own ProjectDAO and UserAccount, does
				// not check that the project is enabled and does not touch licenses.
				String projectId = request.getParameter("projectId");
				UserAccount userAccount = new UserAccount();
				UserSummary objSummary = (UserSummary) session
						.getAttribute("Summary");
				new Priority();
				ProjectDAO project = new ProjectDAO();
				// projectId must be numeric; a missing or bad value throws and the catch replies
				// flag false with "change project fail".
				objSummary.setProjectID(Integer.parseInt(projectId));
				objSummary.setAccessLevel(project.queryProjectRole(objSummary
						.getProjectID(), objSummary.getUserID()));
				Role objrole = Priority.getRoleByUsername(objSummary.getUserID(), objSummary
						.getAccessLevel(), Integer.parseInt(projectId));
				objrole.fabricate(objSummary.getProjectID());
				Application objApplication = objrole.getApplication("handtest");
				Application application = objrole.getApplication("ispr");
				objSummary.setUserRole(objrole);
				if (objApplication.isEnabled()) {
					objSummary.setPermissions(application.isEnabled());
				} else {
					objSummary.setPermissions(objApplication.isEnabled());
				}
				ProjectTable projectTable = project.queryProjectById(objSummary.getProjectID());
				// Name and workflow change only if the project exists; the role and permissions
				// above are set either way.
				if (projectTable != null) {
					objSummary.setProjectName(projectTable.getName());
					objSummary.setWorkflowId(projectTable.getWorkflow());
				}
				session.setAttribute("Summary", objSummary);
				userAccount.updateUserLastDate(objSummary.getUserID(),
						objSummary.getProjectID());
				// The user's data filter for the new project is stored on the summary after the
				// last-date update.
				objSummary.setUction(userAccount.getUserDataFileter(
						objSummary.getUserName(), objSummary.getProjectID()));
				jsonreturn.put("flag", true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "change project fail");
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	public ActionForward queryProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONArray jsonreturn = new JSONArray();
		HttpSession session = request.getSession(false);

		if (session != null) {
			UserSummary objSummary = (UserSummary) session
					.getAttribute("Summary");
			// Lists the projects linked to the session user, with the current project first.
			List listAllProjects = AppBeanFactory.getInstance().getProject().queryProjectByUserId(objSummary.getUserID());

			// With a project chosen it moves to the front of the reply; with -1 a placeholder with
			// id -1 and a blank name comes first. E.g. projects 3, 7, 9 with current 7 give 7, 3,
			// 9.
			if (objSummary.getProjectID().intValue() != -1) {
				for (int i = 0; i < listAllProjects.size(); i++) {
					ProjectTable projectTable = (ProjectTable) listAllProjects
							.get(i);
					if (objSummary.getProjectID().intValue() == projectTable.getId().intValue()) {
						JSONObject json = new JSONObject();
						json.put("id", projectTable.getId());
						json.put("name", projectTable.getName());
						jsonreturn.add(json);
						// Removing the match before the loop below stops it appearing twice; break
						// ends the scan since later indexes have shifted.
						listAllProjects.remove(i);
						break;
					}
				}
			} else {
				JSONObject json = new JSONObject();
				json.put("id", -1);
				json.put("name", "   ");
				jsonreturn.add(json);
			}
			for (Object o : listAllProjects) {
				ProjectTable projectTable = (ProjectTable) o;
				JSONObject json = new JSONObject();
				json.put("id", projectTable.getId());
				json.put("name", projectTable.getName());
				jsonreturn.add(json);
			}
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	public ActionForward checkAttendance(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONArray jsonreturn = new JSONArray();
		request.getSession(false);
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	

	/**
	 * 根据userId登录user，结果存入session后转向TestLab页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loginFromRtix(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Results go into session attributes rather than the response because the browser is
		// redirected at the end; checkLoginSource reads them back.
		HttpSession session = request.getSession(true);
		if(session.getAttribute("errorInfo")!=null)
		{
			session.setAttribute("vpflag", false);
			session.setAttribute("vperrorInfo", session.getAttribute("errorInfo"));
			// vptype 0 is paired with vpflag false on every failure path.
			session.setAttribute("vptype", 0);
		}else
		{
			String language = request.getParameter("language");
			String userId = request.getParameter("userId");
			String bugId = Ixvavex.getUTFString(request.getParameter("bugId"));
			Ixvavex.getUTFString(request.getParameter("projectId"));
			// userId must be numeric; parseInt throws otherwise and no redirect happens.
			UserTable userTable = this.userAccount.getUserById(Integer.parseInt(userId));
			boolean logflag = true;
			UserSummary objSummary = null;
			// Same access-level and license gate as login, but the user is found by id, with no
			// password.
			if (userTable != null && userTable.getAccessLevel() != 7) {
				PageForm pageform = new PageForm();
				objSummary = new UserSummary();
				objSummary.setVersionFree((EncodingActionServlet.icheck
						.getType() / 1) == 0);
				logflag = false;
				if(!objSummary.isVersionFree())
				{
					log.info("............not free");
					if(!pageform.addClientAfterCheckLicense(request.getRemoteAddr(),session.getId(),
							userTable.getUsername(),userTable.getAccessLevel().shortValue(),userTable.getCurrentProjectId()))
					{
						session.setAttribute("vpflag", false);
						session.setAttribute("vperrorInfo", "license count is full");
						session.setAttribute("vptype", 0);
						logflag = true;
					}
				}
			} else {
				session.setAttribute("vpflag", false);
				session.setAttribute("vperrorInfo", "login_error");
				session.setAttribute("vptype", 0);
				
			}
			if (!logflag) {
				objSummary.setProjectID(-1);
				objSummary.setUserID(userTable.getId());
				objSummary.setUserName(userTable.getUsername());
				objSummary.setUserORadmin(String.valueOf(userTable.getId()));
				objSummary.setAccessLevel(userTable.getAccessLevel());
				objSummary.setWorkflowId(1);
				objSummary.setLang(language);
				session.setAttribute("Summary", objSummary);
				session.setAttribute("language", language);
				session.setAttribute("userName", userTable.getUsername());
				TCLang.setLanguage(language);
				if (userTable != null) {
					// vptype records the outcome: 1 for a stored project with an empty bugId, 3
					// when a bugId was given (also kept in the session), 2 when no project is
					// stored.
					if (userTable.getCurrentProjectId() != -1) {
						session.setAttribute("vpflag", true);
						// Only the project id is set here; loginSelectProgram is not run, so
						// project name and role stay unset by this method.
						objSummary.setProjectID(userTable.getCurrentProjectId());
						if("".equals(bugId)){
							session.setAttribute("vptype", 1);
						}else{
							session.setAttribute("vptype", 3);
							session.setAttribute("bugId", bugId);
						}
					} else {
						session.setAttribute("vpflag", true);
						session.setAttribute("vptype", 2);
					}
				} 
			}
		}
		// Every path, failures included, ends in the same redirect.
		response.sendRedirect("/TestLab/TestLab.html");   

		return null;
	}
	
	public ActionForward checkLoginSource(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
		try{
			HttpSession session = request.getSession(false);
			// If the session or vpflag is missing, the call or unboxing throws and the catch
			// replies flag false.
			boolean vpflag = (Boolean) session.getAttribute("vpflag");
			// 检查是登录出错，还是选择项目出错，还是正确
			if(!vpflag){
				jsonreturn.put("flag", false);
				jsonreturn.put("errorInfo", session.getAttribute("vperrorInfo"));
				jsonreturn.put("vptype", 0);
			}else{
				// For vptype 1 and 3 the project and user ids come from the stored summary, and 3
				// also returns bugId; vptype 2 is echoed alone.
				int vptype = (Integer)session.getAttribute("vptype");
				if(vptype == 1 || vptype == 3){
					jsonreturn.put("vptype", vptype);
					jsonreturn.put("projectId", getUserSummary(request)
							.getProjectID());
					if(vptype == 3)
						jsonreturn.put("bugId", session.getAttribute("bugId"));
					jsonreturn.put("userId", getUserSummary(request)
							.getUserID());
				}else if(vptype == 2){
					// 没选择项目
					jsonreturn.put("vptype", 2);
				}
			}
			// userName is added on both the success and failure branches.
			jsonreturn.put("userName", session.getAttribute("userName"));
		}catch(Exception ex){
			jsonreturn.put("flag", false);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

	public static void main(String[] args) {
		System.out.println(StringUtil.encrypt("111111",1));
	}
}
