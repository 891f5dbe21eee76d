/*
 * Struts dispatch actions that manage project records and serve the current user's session state
 * to the front end. The add, modify, remove, list and to* methods work through basic DAO number 2
 * from the DBCP factory and answer with named forwards. The do* methods write JSON straight to the
 * response and return null, so no forward follows. The session attribute "userBean" holds either a
 * UserBean or a UsrBean, depending on the login path; a UserBean login gets an empty project list
 * and menu and cannot switch projects. doChange rewrites the session's Summary, uc and projectBean
 * and clears the cached menuList, which doQueryMenu rebuilds on its next call.
 */
package com.allarel.struts.actions;

import com.allarel.bean.PageBean;
import com.allarel.bean.ProjBean;
import com.allarel.bean.UserBean;
import com.allarel.bean.UsrBean;
import com.allarel.dao.DBCPDAO;
import com.allarel.dao.DBCPDAOFactory;
import com.allarel.dao.IBasicDAO;
import com.allarel.entity.Entity;
import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.PageLoadService;
import com.allarel.struts.forms.ProjectForm;
import com.allarel.util.BeanWrapper;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.priority.Role;
import com.norvono.webteller.appbean.Account;
import com.norvono.webteller.appbean.Project;
import com.norvono.webteller.appbean.UserAccount;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAction extends BaseAction {
	    
    /**
     * Builds a six-parameter entity from the form, with the logged-in user's id as parameter 6,
     * and inserts it; with no user in the session the request goes to /index.jsp without reaching
     * the DAO.
     */
    public ActionForward add(ActionMapping mapping, ActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response) throws
	            Exception {
        Object userBean = request.getSession().getAttribute(
                "userBean");//login 存 UserBean (arcore_user)，login2 存 UsrBean (user_table)
        if (userBean == null)
            return new ActionForward("/index.jsp");
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(2);

		        Entity entity = new Entity();
		        ProjectForm projectForm = (ProjectForm) form;
		        entity.addParam(1, 4, projectForm.getId());
		        entity.addParam(2, 4, getString(projectForm.getName()));
		        entity.addParam(3, 4, getString(projectForm.getFile_path()));
		        entity.addParam(4, 4, getString(projectForm.getDesc()));
        entity.addParam(5, 1, projectForm.getJbtsName_Id());
		        // Either bean type may be stored under userBean, so the id is read through
		        // whichever class the object is; any other non-null type would fail the UserBean
		        // cast.
		        entity.addParam(6, 4, userBean instanceof UsrBean ? ((UsrBean) userBean).getId() : ((UserBean) userBean).getId());
        // The DAO's boolean result alone picks the forward; nothing about the cause of a failure
        // is passed on.
        boolean ret = dao.addEntity(entity);
        if (ret) {
            return mapping.findForward("addsuccess");
        } else {
            return mapping.findForward("addfailed");
        }
	    }
    
    // Request text as the action servlet's "encoding" decoded it, taken as the flex pages take theirs
    private String getString(String value) {
		        // Null input and any conversion failure both give an empty string, so callers
		        // never store null for these fields; a failure also prints its stack trace.
		        String returnValue = "";
        if (value != null) {
            try {
						                returnValue = Ixvavex.getUTFString(value);
            } catch (Exception exe) {
						                exe.printStackTrace();
						                return "";
					                }
				            }
       
		        return returnValue;
	    }
	    /**
	     * Mirrors add field by field but also passes the id through getString and updates through
	     * modifyEntity, so a null id becomes an empty string rather than null.
	     */
	    public ActionForward modify(ActionMapping mapping, ActionForm form,
		                                HttpServletRequest request,
                                HttpServletResponse response) throws
	            Exception {
        Object userBean = request.getSession().getAttribute(
                "userBean");//login 存 UserBean (arcore_user)，login2 存 UsrBean (user_table)
        if (userBean == null)
            return new ActionForward("/index.jsp");
		        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(2);
        Entity entity = new Entity();
		        ProjectForm projectForm = (ProjectForm) form;
       
		        entity.addParam(1, 4, getString(projectForm.getId()));
		        entity.addParam(2, 4, getString(projectForm.getName()));
		        entity.addParam(3, 4, getString(projectForm.getFile_path()));
		        entity.addParam(4, 4, getString(projectForm.getDesc()));
        entity.addParam(5, 1, projectForm.getJbtsName_Id());
		        // Only the UserBean id goes through getString, so it must be a String there; the
		        // UsrBean id goes in as returned.
		        entity.addParam(6, 4, userBean instanceof UsrBean ? ((UsrBean) userBean).getId() : getString(((UserBean) userBean).getId()));
        boolean ret = dao.modifyEntity(entity);
        if (ret) {
            return mapping.findForward("modifysuccess");
        } else {
		            return mapping.findForward("modifyfailed");
		        }
	    }
    
    /**
     * Deletes the single record whose id the form carries, without looking at the session as add
     * and modify do.
     */
    public ActionForward removeOne(ActionMapping mapping,
			                           ActionForm form, HttpServletRequest request,
                                   HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(2);
        ProjectForm projectForm = (ProjectForm) form;
		        boolean ret = dao.removeEntity(projectForm.getId());
		        if (ret) {
            return mapping.findForward("removesuccess");
        } else {
            return mapping.findForward("removefailed");
        }
	    }
   
    /**
     * Deletes every id in the form's ids in one DAO call and shares the removesuccess and
     * removefailed forwards with removeOne, so one result page serves both.
     */
    public ActionForward removeSelected(ActionMapping mapping,
			                                ActionForm form,
                                        HttpServletRequest request,
                                        HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(2);
        ProjectForm projectForm = (ProjectForm) form;
		        boolean ret = dao.removeEntities(projectForm.getIds());
		        if (ret) {
            return mapping.findForward("removesuccess");
        } else {
            return mapping.findForward("removefailed");
        }
	    }
    
    /**
     * Fetches one page of projects and gives both the rows and the paging figures to the
     * projmngpage view.
     */
    public ActionForward listPage(ActionMapping mapping, ActionForm form,
			                          HttpServletRequest request,
                                  HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(2);
		        ProjectForm projectForm = (ProjectForm) form;
        ArrayList<Entity> lsProjectList = dao.list(
                projectForm.getPageIndex());
		        PageBean pageBean = new PageBean();
		        // The paging figures are read from static fields of DBCPDAO right after the list
		        // call, so this order must be kept if they are to describe the page just fetched.
		        pageBean.setPageIndex(DBCPDAO.pageIndex);
		        pageBean.setPagecount(DBCPDAO.pagecount);
		        pageBean.setItemcount(DBCPDAO.itemcount);
		       
		        pageBean.setStartIndex(DBCPDAO.startIndex);
		        pageBean.setEndIndex(DBCPDAO.endIndex);
		        request.setAttribute("pageBean", pageBean);
        // The raw entities are converted to project beans before the view sees them.
        request.setAttribute("lsProjectBeans",
                             BeanWrapper.wrapToProjectBeanList(lsProjectList));
		        return mapping.findForward("projmngpage");
	    }

   
    /**
     * Only supplies the DAO's project items under projectTable for the add page; no form data is
     * read.
     */
    public ActionForward toadd(ActionMapping mapping, ActionForm form,
			                       HttpServletRequest request,
                               HttpServletResponse response) throws
	            Exception {
        IBasicDAO projectDao = DBCPDAOFactory.getInstance().getBasicDAO(2);
		        request.setAttribute("projectTable",projectDao.getJbtsProjectItem());
		        return mapping.findForward("toprojadd");
	    }
    
    /**
     * Loads the record named by the form's id, copies its first four columns back into the same
     * form and passes column five separately as ppid, along with the project items the add page
     * also uses.
     */
    public ActionForward tomodify(ActionMapping mapping,
			                          ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws
	            Exception {
        IBasicDAO projectDao = DBCPDAOFactory.getInstance().getBasicDAO(2);
		        ProjectForm projectForm = (ProjectForm) form;
		        // The record must be fetched before the form is overwritten, since its id comes
		        // from the form.
		        Entity entity = projectDao.getOneEntity(projectForm.getId());
		        request.setAttribute("projectTable", projectDao.getJbtsProjectItem());
		        projectForm.setId(entity.getString(1));
		        projectForm.setName(entity.getString(2));
		        projectForm.setFile_path(entity.getString(3));
		        projectForm.setDesc(entity.getString(4));
		        // Column five is read as an int, the same slot that add and modify fill from
		        // getJbtsName_Id.
		        request.setAttribute("ppid",entity.getInt(5));
		        request.setAttribute("form", projectForm);
		        return mapping.findForward("toprojmodify");
	    }


    /**
     * Reports the user name and current project name from the user summary as JSON, adding
     * onlineNum only when a session already exists; getSession(false) keeps this call from
     * creating one.
     */
    @SuppressWarnings("unchecked")
 public ActionForward doCurrent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	        HttpSession session = request.getSession(false);
        UserSummary sw = this.getUserSummary(request);
        JSONObject json = new JSONObject();
       
        json.put("success", true);
	        json.put("userName", sw.getUserName());
	        json.put("projectName", sw.getProjectName());
	        
	        if(session != null){
            
	        	// The online count is the size of the action servlet's static list.
	        	json.put("onlineNum", EncodingActionServlet.list.size());
	        }
	        this.writeResponse(response, json.toString());
	        // Returning null tells Struts the response is already written and no forward follows.
	        return null;
	        }
 
    /**
     * Returns the project list as JSON, preferring the lsAllProjects list that ToDesktopAction
     * puts in the session and rebuilding it from the database only when that list is missing or
     * empty.
     */
    @SuppressWarnings("unchecked")
 public ActionForward doQuery(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	        HttpSession session = request.getSession(false);
        this.getUserSummary(request);
        JSONObject json = new JSONObject();
        List objList = (List) session.getAttribute("lsAllProjects");
        // The rebuilt list is not put back in the session, so an empty result is queried again on
        // every call.
        if(objList == null||objList.size()<1){
        	        	Object bean = session.getAttribute("userBean");//login 存 UserBean (arcore_user)，没有 user_table 的项目
        	        	// A UserBean login leaves userBean null here, which yields an empty list.
        	        	UsrBean userBean = bean instanceof UsrBean ? (UsrBean) bean : null;
        	        	Project project = new Project();
            objList = new ArrayList();
            if(userBean!=null){
                List listAllProjects = project.queryProjectByUserId(userBean.getId());
                for (Object o : listAllProjects) {
                    ProjectTable projectTable = (ProjectTable) o;
                    ProjBean projBean = new ProjBean();
                    projBean.setId(projectTable.getId());
                    projBean.setName(projectTable.getName());
                    // Any enabled value other than 1 counts as disabled.
                    projBean.setEnabled(projectTable.getEnabled() == 1 ? true : false);
                    projBean.setStatus(projectTable.getStatus().intValue());
                    // A missing view state becomes 0; otherwise the value goes through its string
                    // form to an Integer, e.g. 2 becomes "2" and then 2.
                    if(projectTable.getViewState()==null)
                        projBean.setView_state(0);
                    else
                        projBean.setView_state(new Integer(projectTable.getViewState()+""));
                    projBean.setDescription(projectTable.getDescription());
                    objList.add(projBean);
                }
            }
        }
        json.put("objList", objList);
	        this.writeResponse(response, json.toString());
	       return null;
 	} 
 
    /**
     * Returns the menu as JSON, building it once per session and keeping it under menuList until
     * doChange removes it.
     */
    @SuppressWarnings("unchecked")
 public ActionForward doQueryMenu(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	        HttpSession session = request.getSession(false);
        this.getUserSummary(request);
        JSONObject json = new JSONObject();
       
        UserContext uc = (UserContext)session.getAttribute("uc");
        // Without a uc in the session the role comes from the user summary instead of uc's my_role
        // field.
        Role objrole = uc != null ? (Role)uc.getField("my_role").getObjectValue() : getUserSummary(request).getUserRole();//flex 登录把角色存在 Summary
        List menuList  = (List)session.getAttribute("menuList");
        String lang=getUserSummary(request).getLang();
        if(menuList==null){
            // A UserBean login gets an empty menu, which is cached like any other; other logins
            // get the menu built from the role and the summary's language.
            menuList=session.getAttribute("userBean") instanceof UserBean ? new ArrayList() : PageLoadService.getNewInstance().getMenuJSON(objrole,lang);//login 存 UserBean (arcore_user)，没有角色，菜单为空
        }
        // The list is stored on every call, also when it already came from the session.
        request.getSession().setAttribute("menuList", menuList);
        json.put("objList", menuList);
        
	        this.writeResponse(response, json.toString());
	        return null;
	}

    /**
     * Switches the logged-in UsrBean user to the project named by the selectProjectId parameter,
     * saving the choice and rebuilding the session's summary, project bean and role; the value -1
     * means no project.
     */
    public ActionForward doChange(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
            HttpSession session = request.getSession(false);
            String currentProjectId = request.getParameter("selectProjectId");
            JSONObject json = new JSONObject();
            // Without a session, or with a UserBean login, nothing changes, yet the reply below
            // still reports changeProject true.
            if(session!=null && session.getAttribute("userBean") instanceof UsrBean){//login 存 UserBean (arcore_user)，没有 user_table 的项目可切换
                UserContext uc = (UserContext) session.getAttribute("uc");
                UsrBean userBean = (UsrBean) session.getAttribute("userBean");
                
                // Removing Summary and menuList makes later summary reads and doQueryMenu see the
                // new project instead of cached values.
                session.removeAttribute("currentProjectId");
                session.removeAttribute("Summary");
                session.setAttribute("uc", uc);
                session.setAttribute("userBean", userBean);
                session.setAttribute("currentProjectId", currentProjectId);
                session.removeAttribute("menuList");
                UserAccount userAccount = new UserAccount();
                Account account = new Account();
                // For -1 the saved project, uc and bean all get -1, the new summary has no project
                // name, access level or language, and projectBean is removed.
                if(currentProjectId.equals("-1")){
                uc.getField("current_project_id").setValue("-1");
                        userBean.setCurrProjectId(-1);
                account.updateCurrentProject(userBean.getId(), -1);
                UserSummary objSummary = new UserSummary();
                        // parseInt here and below throws for a non-numeric parameter.
                        objSummary.setProjectID(Integer.parseInt(currentProjectId));
                objSummary.setUserID(userBean.getId());
                objSummary.setUserName(userBean.getUserName());
                 objSummary.setUction(userAccount.getUserDataFileter(userBean.getUserName(), Integer.parseInt(currentProjectId)));
                        objSummary.setUserORadmin(userBean.getId()+"");                 
                session.setAttribute("currentProjectId", currentProjectId);
                session.setAttribute("Summary", objSummary);
                        session.removeAttribute("projectBean");
                       
                }else{
                // The choice is saved before the project is looked up, so it stays saved even when
                // no project with that id is found; in that case no Summary is set and the removed
                // one stays gone.
                account.updateCurrentProject(userBean.getId(),Integer.parseInt(currentProjectId));
                uc.getField("current_project_id").setValue(currentProjectId);
                QueryParameterBean bean = new QueryParameterBean();
                // The new query bean and an empty back page reset uc's query state to the new
                // project.
                bean.current_project_id = Integer.parseInt(currentProjectId);
                uc.setQuerybean(bean);                
                uc.setBackPage("");
                        userBean.setCurrProjectId(Integer.parseInt(currentProjectId));
                Project project = new Project();
                ProjectTable projectTable = project.queryProjectById(userBean.getCurrProjectId());
                if(projectTable!=null) {
                    ProjBean projBean = new ProjBean();
                    projBean.setId(projectTable.getId());
                    projBean.setName(projectTable.getName());
                    projBean.setEnabled(projectTable.getEnabled() == 1 ? true : false);
                    projBean.setStatus(projectTable.getStatus().intValue());
                    if(projectTable.getViewState()==null)
                        projBean.setView_state(0);
                    else
                        projBean.setView_state(new Integer(projectTable.getViewState()+""));
                    projBean.setDescription(projectTable.getDescription());                   
	                    
	                    UserSummary objSummary = new UserSummary();
                    objSummary.setProjectID(userBean.getCurrProjectId());
                    objSummary.setProjectName(projectTable.getName());
                    objSummary.setUserID(userBean.getId());
                    objSummary.setUserName(userBean.getUserName());
                      objSummary.setUction(userAccount.getUserDataFileter(userBean.getUserName(), Integer.parseInt(currentProjectId)));
                        objSummary.setUserORadmin(userBean.getId()+"");
                    objSummary.setAccessLevel(userBean.getJbtsPri());
                    objSummary.setLang((String) session.getAttribute("language"));
	                   
                    // These static fields are shared by every session in the process, so the
                    // latest project switch in any session sets them.
                    DSDAOFactory.projectId =objSummary.getProjectID().toString();	             
                    DSDAOFactory.userName = objSummary.getUserName();
			                    session.setAttribute("Summary", objSummary);
                            session.setAttribute("projectBean", projBean);
                            new Priority();
                    // The role depends on user id, access level and project and is built for the
                    // project before it goes into uc's my_role, which doQueryMenu reads to build
                    // the menu.
                    Role objrole =Priority.getRoleByUsername(objSummary.getUserID(),objSummary.getAccessLevel(),userBean.getCurrProjectId());
                    objrole.fabricate(userBean.getCurrProjectId());
                            uc.getField("my_role").setValue(objrole);
                           
                }
           	
                }
            }        
            json.put("changeProject", true);
	        // Written straight to the response writer; returning null skips any forward.
	        response.getWriter().print(json.toString());
            return null;
}
}
