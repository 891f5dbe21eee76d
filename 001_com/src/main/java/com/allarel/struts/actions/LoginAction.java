/*
 * Handles sign-in and sign-out for a web application by building and clearing HTTP session state.
 * tologin and logout load the project list for the login page through the DAO factory. login
 * checks credentials through the user DAO, while login2 looks the user up through UserAccount and
 * sets much more session state: user fields, a UserSummary, role permissions, the current project
 * bean, a UserContext and a WorkflowBean. The logout handlers remove those session keys, and
 * logout2 also stops a running ETCExecutor and abandons workflow activity. Other pages read the
 * session keys written here, so the key names set at login and removed at logout must stay
 * matched.
 */
package com.allarel.struts.actions;

import com.allarel.bean.ProjBean;
import com.allarel.bean.UserBean;
import com.allarel.bean.UsrBean;
import com.allarel.dao.DBCPDAOFactory;
import com.allarel.dao.DBCPUserDAO;
import com.allarel.dao.IBasicDAO;
import com.allarel.entity.Entity;
import com.allarel.struts.forms.LoginForm;
import com.allarel.util.BeanWrapper;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.runner.ETCExecutor;
import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.FormBean.RequirementBean;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.FormBean.SystemBean;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Application;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.appbean.Project;
import com.norvono.webteller.appbean.UserAccount;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Each public method with the Struts action signature is a dispatch target chosen by the request
 * parameter the mapping names. The class has no fields, so all state between calls lives in the
 * HTTP session.
 */
public class LoginAction extends DispatchAction {
	//进入登陆页面
	public ActionForward tologin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//构造项目下拉框
		IBasicDAO   idao = DBCPDAOFactory.getInstance().getBasicDAO(2);
		// Fetches the full list from the factory's DAO number 2 and wraps it as project beans for
		// the login page's project drop-down; logout repeats the same lookup.
		ArrayList<Entity>    alRst = idao.listAll();
		request.setAttribute("lsProjectBeans", BeanWrapper.wrapToProjectBeanList(alRst));
		return mapping.findForward("tologinpage");
	}

	/**
	 * Returns the login page without setting lsProjectBeans, so the page gets no project list on
	 * this path.
	 */
	public ActionForward tologin2(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return mapping.findForward("tologinpage");
	}
	/*用户登陆验证
	 * */
	public ActionForward login(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		LoginForm logForm = (LoginForm)form;
		// The DAO at factory index 1 is cast to DBCPUserDAO; a null result from assertLogin is
		// treated as a failed login.
		DBCPUserDAO    udao = (DBCPUserDAO)DBCPDAOFactory.getInstance().getBasicDAO(1);
		UserBean       ubs = udao.assertLogin(logForm.getUserName(), logForm.getPassWd());
		if(ubs != null){
			request.getSession().setAttribute("userBean",ubs);
			request.getSession().setAttribute("myUsername",ubs.getUserName());
			request.getSession().setAttribute("userName",ubs.getUserName());
			request.getSession().setAttribute("passWd",ubs.getPassWd());
			request.getSession().setAttribute("userEmail",ubs.getEmail());
			request.getSession().setAttribute("userPhone",ubs.getPhone());
			request.getSession().setAttribute("userMobile",ubs.getMobile());
			request.getSession().setAttribute("jbtsPri",ubs.getJbtsPri());
			// The project comes from the login form, not from the user record, and is stored both
			// in the session and on the bean.
			request.getSession().setAttribute("currentProjectId",logForm.getProject());
			ubs.setProject(logForm.getProject());
			UserSummary objSummary = new UserSummary();//会话检查 (CheckSessionFilter) 与各页读 Summary，同 login2
			// The form's project value is passed through getjbtsProjectId of the index-2 DAO, and
			// the result is stored as the summary's project id.
			objSummary.setProjectID(DBCPDAOFactory.getInstance().getBasicDAO(2).getjbtsProjectId(logForm.getProject()));
			objSummary.setUserName(ubs.getUserName());
			objSummary.setUserORadmin(ubs.getId());
			objSummary.setAccessLevel(ubs.getJbtsPri());
			objSummary.setLang("zh_CN");
			request.getSession().setAttribute("Summary", objSummary);
			return mapping.findForward("tosysmain");
		}
		// On failure the request is forwarded to the path carrying oper=tologin, which reloads the
		// project list; unlike login2, this path sets no error attribute.
		return new ActionForward("/allarelLogin.do?oper=tologin");
	}
	/*用户登陆验证
	 * */
	public ActionForward login2(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		LoginForm logForm = (LoginForm)form;
		UserAccount user = new UserAccount();
		// getUserByName is given both name and password; a null UserTable sends control to the
		// error branch.
		UserTable us = user.getUserByName(logForm.getUserName(), logForm.getPassWd());
		if(us!=null){
			Priority levelmethod = new Priority();
			// request.getSession() here and getSession(true) on the next line return the same
			// session, so level is stored alongside the rest.
			request.getSession().setAttribute("level",us.getAccessLevel());
			HttpSession ses = request.getSession(true);
			UsrBean   ubs = new UsrBean();
			ubs.setId(us.getId());
			ubs.setUserName(us.getUsername());
			ubs.setPassWd(us.getPassword());
			ubs.setEmail(us.getEmail());
			ubs.setPhone(us.getPhone());
			ubs.setMobile(us.getMobile());
			ubs.setCurrProjectId(us.getCurrentProjectId());
			// The access level must be non-null here, because intValue() is called on it here and
			// shortValue() later in the role lookup.
			ubs.setJbtsPri( us.getAccessLevel().intValue());
			// A user with no current project gets the project string "-1"; otherwise the id is
			// stored as text, e.g. 12 becomes "12". Integer.parseInt later reads this string for
			// the query bean, so it must stay numeric.
			if(us.getCurrentProjectId() == null )
			{
				ubs.setProject("-1");;
			}else
			{
				ubs.setProject(us.getCurrentProjectId()+"");
			}
			ses.setAttribute("userBean",ubs);
			ses.setAttribute("state","checking");
			ses.setAttribute("address",request.getRemoteAddr());//登陆时的ip
			ses.setAttribute("myUsername",ubs.getUserName());
			ses.setAttribute("userName",ubs.getUserName());
			ses.setAttribute("uname",ubs.getUserName());
			ses.setAttribute("upwd",ubs.getPassWd());
			ses.setAttribute("passWd",ubs.getPassWd());
			ses.setAttribute("userEmail",ubs.getEmail());
			ses.setAttribute("userPhone",ubs.getPhone());
			ses.setAttribute("userMobile",ubs.getMobile());
			ses.setAttribute("jbtsPri",ubs.getJbtsPri());
			ses.setAttribute("currentProjectId",ubs.getProject());
			UserSummary objSummary = new UserSummary();
			objSummary.setProjectID(ubs.getCurrProjectId());
			objSummary.setUserID(ubs.getId());
			objSummary.setUserName(ubs.getUserName());
			objSummary.setUserORadmin(ubs.getId()+"");
			objSummary.setAccessLevel(ubs.getJbtsPri());
			//与 flex 登录一样定下会话语言：旧页面为中文（TCLang.getString(name) 的缺省语言）
			objSummary.setLang("zh_CN");
			ses.setAttribute("language", "zh_CN");
			// TCLang.setLanguage is a static call, so the language is set on TCLang itself rather
			// than on any object of this session.
			TCLang.setLanguage("zh_CN");
			setBean(request);//初始化对象执行jsp中action方法
			// The role is looked up by user id, access level as a short, and current project id.
			// When it is null, the permission block is skipped, the summary keeps its default
			// permission, and my_role below receives null.
			Role objrole = Priority.getRoleByUsername(us.getId(),us.getAccessLevel().shortValue(),us.getCurrentProjectId());
			if (objrole != null) {//未选项目 (-1) 时没有角色，登录后再选项目
			objrole.fabricate(us.getCurrentProjectId());
			//----权限控制-----------//

			Application objApplication = objrole.getApplication("handtest");

			Application a = objrole.getApplication("ispr");

			// The result is handtest enabled AND ispr enabled. If handtest is enabled, the ispr
			// flag decides; otherwise false is copied from handtest. For example, handtest true
			// with ispr false gives false, and handtest false gives false whatever ispr is.
			if (objApplication.isEnabled() )
			{
				objSummary.setPermissions(a.isEnabled());
			}else
			{
				objSummary.setPermissions(objApplication.isEnabled());
			}
			}
			//----权限控制-----------//
				Project pro = new Project();
				// The lookup uses the user's stored current project, not the form. A null result
				// leaves projectBean unset and the summary without a project name.
				ProjectTable projectTable = pro.queryProjectById(ubs.getCurrProjectId());
				if(projectTable != null)
				{
					ProjBean  projBean = new ProjBean();
					projBean.setId(projectTable.getId());
					projBean.setName(projectTable.getName());
					// An enabled value of 1 maps to true; any other value, such as 0, maps to
					// false.
					projBean.setEnabled(projectTable.getEnabled()==1?true:false);
					projBean.setStatus(projectTable.getStatus().shortValue());
					// A missing view state becomes 0; otherwise the value is converted through its
					// string form, e.g. 3 becomes Integer 3.
					if(projectTable.getViewState() == null)
						projBean.setView_state(0) ;
					else
						projBean.setView_state(new Integer(projectTable.getViewState()+""));
					projBean.setDescription(projectTable.getDescription());
					ses.setAttribute("projectBean",projBean);
					objSummary.setProjectName(projectTable.getName());

				}
			// The summary is stored under Summary, the same key login uses, so pages that read it
			// work after either login path.
			ses.setAttribute("Summary", objSummary);
			//---setUserInfo----工作区---//
			UserContext uc = (UserContext) request.getSession().getAttribute("uc");
			if (uc==null){
				uc= new UserContext();
			}
			uc.setUserId(ubs.getUserName());
			WorkflowBean wfBean = new WorkflowBean();
			uc.getField("workflow").setValue("1");
			wfBean.setUserId(ubs.getId());
			ses.setAttribute("wfBean", wfBean);
			ses.setAttribute("workflow", "1");

			uc.resetUserDatas();
			// This replaces the user name set a few lines above, so afterwards the context holds
			// the numeric id as text.
			uc.setUserId(ubs.getId()+"");
			//---更新登陆时间----------------------------//
			user.updateUserLoginDate(us);
			// This runs after updateUserLoginDate. The filter is looked up by the summary's user
			// name and project id and then stored on the summary.
			objSummary.setUction(user.getUserDataFileter(objSummary.getUserName(),objSummary.getProjectID()));
			//----------------------------------------//
			uc.getField("myid").setValue(ubs.getId()+"");
			uc.getField("user_table_username").setValue(ubs.getUserName());
			uc.getField("current_project_id").setValue(ubs.getProject());
			QueryParameterBean querybean = new QueryParameterBean(); // 缺陷页的查询条件，同 CurrentProjectAction 选定项目时
			// Parses the project string set earlier, so a user without a project gets
			// current_project_id -1.
			querybean.current_project_id = Integer.parseInt(ubs.getProject());
			uc.setQuerybean(querybean);
			uc.getField("my_role").setValue(objrole);
			// The role id comes from a new UserAccount query by user id, separate from objrole.
			uc.getField("current_role_id").setValue(new UserAccount().getlevel(ubs.getId()));
			// The context is written back under uc even if it was already there, so a newly
			// created one also gets stored.
			ses.setAttribute("uc", uc);
			PageForm pf = new PageForm();
			// Success and failure both forward to the tologin path. Success differs only in the
			// session state written above, and failure only in the error request attribute.
			return new ActionForward("/allarelLogin.do?oper=tologin");
		}else{
			request.setAttribute("error", "用户名或密码不正确");
		}
		return new ActionForward("/allarelLogin.do?oper=tologin");
	}


	public ActionForward logout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		// getSession() creates a session if none exists, so unlike logout2 this method never skips
		// cleanup. This list leaves out the ETCExecutor, wfBean and currentRoleMap keys that
		// logout2 handles.
		request.getSession().removeAttribute("userBean");
		request.getSession().removeAttribute("address");
		request.getSession().removeAttribute("myUsername");
		request.getSession().removeAttribute("userName");
		request.getSession().removeAttribute("uname");
		request.getSession().removeAttribute("upwd");
		request.getSession().removeAttribute("passWd");
		request.getSession().removeAttribute("userEmail");
		request.getSession().removeAttribute("userPhone");
		request.getSession().removeAttribute("userMobile");
		request.getSession().removeAttribute("jbtsPri");
		request.getSession().removeAttribute("currentProjectId");
		request.getSession().removeAttribute("uc");
		request.getSession().removeAttribute("currentPage");
		request.getSession().removeAttribute("bugIdArr");
		request.getSession().removeAttribute("showname");
		request.getSession().removeAttribute("Summary");
		request.getSession().removeAttribute("projectBean");
		request.getSession().removeAttribute("menuList");


			//构造项目下拉框
			IBasicDAO   idao = DBCPDAOFactory.getInstance().getBasicDAO(2);
			// Rebuilds the project drop-down exactly as tologin does, because the forward goes
			// straight to the login page rather than through tologin.
			ArrayList<Entity>    alRst = idao.listAll();
			request.setAttribute("lsProjectBeans", BeanWrapper.wrapToProjectBeanList(alRst));
			return mapping.findForward("tologinpage");

	}


	public ActionForward logout2(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,HttpServletResponse response)throws Exception {
		PageForm pf = new PageForm();
		// removeClient gets the request before any session attribute is removed.
		pf.removeClient(request);
		// getSession(false) does not create a session, so a request without one skips all cleanup
		// and just returns the login page.
		HttpSession ses = request.getSession(false);
		if (ses != null){
			ses.removeAttribute("userBean");
			ses.removeAttribute("myUsername");
			ses.removeAttribute("userName");
			ses.removeAttribute("uname");
			ses.removeAttribute("upwd");
			ses.removeAttribute("passWd");
			ses.removeAttribute("userEmail");
			ses.removeAttribute("userPhone");
			ses.removeAttribute("userMobile");
			ses.removeAttribute("jbtsPri");
			ses.removeAttribute("currentProjectId");
			ses.removeAttribute("uc");
			ses.removeAttribute("currentPage");
			ses.removeAttribute("bugIdArr");
			ses.removeAttribute("showname");
			ses.removeAttribute("Summary");
			ses.removeAttribute("projectBean");
			ses.removeAttribute("menuList");
			//------释放 ETC 资源------------------------//
			ETCExecutor etcr = (ETCExecutor) ses.getAttribute("ETCExecutor");
			if(etcr != null)
				etcr.cancelRun();
			ses.removeAttribute("ETCExecutor");
			//------释放 ETC 资源------------------------//
			//--------------------------------------//

			//-----------工作流管理----------------//
			WorkflowBean wfBean = 	(WorkflowBean) ses.getAttribute("wfBean");
			if (wfBean != null){
				// Abandons the workflow's stepped activity, with argument 0, before the bean is
				// dropped from the session.
				wfBean.abandonSteppedActivity(0);
			}
			ses.removeAttribute("wfBean");
			ses.removeAttribute("currentRoleMap");
		}

		ses =null ;
		//这里直接返回到登录页面
		return mapping.findForward("tologinpage");
	}
	/**
	 * Puts one new instance of each of seven form beans into the session under fixed keys. Pages
	 * look them up by these exact names, mixed capitalisation included, and each call replaces the
	 * previous instances.
	 */
	private void setBean(HttpServletRequest request){
		CaseBean caseDwr = new CaseBean();
		ComBean comDwr = new ComBean();
		PlanBean planDwr = new PlanBean();
		RequirementBean reqDwr = new RequirementBean();
		SetBean setDwr =new SetBean();
		SystemBean systemDwr = new SystemBean();
		RoleUserBean userDwr = new RoleUserBean();
		HttpSession ses =request.getSession();
		ses.setAttribute("CaseBean", caseDwr);
		ses.setAttribute("comBean", comDwr);
		ses.setAttribute("planBean", planDwr);
		ses.setAttribute("reqBean", reqDwr);
		ses.setAttribute("SetBean", setDwr);
		ses.setAttribute("systemBean", systemDwr);
		ses.setAttribute("RoleUserBean", userDwr);
	}
}
