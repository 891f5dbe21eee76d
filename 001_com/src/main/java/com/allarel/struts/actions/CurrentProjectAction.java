/*
 * Switches the logged-in user's current project, using the project id submitted on the form and
 * the state held in the HTTP session. The id "-1" clears the project: the user context, the user
 * bean, the stored account and a fresh UserSummary all get -1, and projectBean is set to null. Any
 * other id updates the user context's query bean, then looks the project up. When the project is
 * found, it builds a ProjBean and a UserSummary, resolves the user's role and drops the cached
 * menu list. The session attributes are then written back, and every path forwards to "tosysmain".
 */
package com.allarel.struts.actions;

import com.allarel.bean.ProjBean;
import com.allarel.bean.UsrBean;
import com.allarel.struts.forms.CurrentProjectForm;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.priority.Role;
import com.norvono.webteller.appbean.Account;
import com.norvono.webteller.appbean.Project;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CurrentProjectAction extends Action {
	
    public ActionForward execute(ActionMapping mapping, //ActionMapping对象用于找寻请求ActionForward
                                 ActionForm form, //from对象，用于封装提交的请求参数
                                 HttpServletRequest request, //http请求，用于获取请求参数,将处理结果放入请求
                                 HttpServletResponse response) throws Exception { //http响应
    
    	CurrentProjectForm currentProjectForm=(CurrentProjectForm)form;
		// Passing false means no new session is created; without a session holding a UsrBean,
		// nothing is switched but the forward still happens.
		HttpSession session = request.getSession(false);
		if(session != null && session.getAttribute("userBean") instanceof UsrBean){ //login 存 UserBean (arcore_user)，没有 user_table 的项目可切换

	
			UserContext uc = (UserContext)session.getAttribute("uc");
			UsrBean userBean = (UsrBean)session.getAttribute("userBean");
			String currentProjectId = (String)session.getAttribute("currentProjectId");
			
			Account account = new Account();
			
			// The string "-1" is the marker for having no current project.
			if(currentProjectForm.getCurrentProjectId().equals("-1")) {
				uc.getField("current_project_id").setValue("-1");
				userBean.setCurrProjectId(-1);
				currentProjectId = "-1";
				account.updateCurrentProject(userBean.getId(), -1);	
				UserSummary objSummary = new UserSummary();		
				objSummary.setProjectID(-1);
				objSummary.setUserID(userBean.getId());
				objSummary.setUserName(userBean.getUserName());
				objSummary.setUserORadmin(String.valueOf(userBean.getId()));
				request.getSession(true).setAttribute("Summary",
						objSummary);	
				request.getSession(true).setAttribute("projectBean",
						null);	
	       }
			else {
		        // The context, query bean and user bean take the new id before the lookup, so when
		        // no project is found they keep that id while the stored account and Summary do
		        // not change.
		        uc.getField("current_project_id").setValue(currentProjectForm.getCurrentProjectId());
				currentProjectId = currentProjectForm.getCurrentProjectId();
				QueryParameterBean bean = new QueryParameterBean();
				// A non-numeric id makes parseInt throw NumberFormatException, which leaves
				// execute.
				bean.current_project_id = Integer.parseInt(currentProjectId);
				uc.setQuerybean(bean);
				uc.setBackPage("");

		        userBean.setCurrProjectId(Integer.parseInt(currentProjectForm.getCurrentProjectId()));
		        
				Project project = new Project();
				ProjectTable projectTable = project.queryProjectById(userBean.getCurrProjectId());
				if (projectTable != null){
					account.updateCurrentProject(userBean.getId(), Integer.parseInt(currentProjectId));	
					ProjBean projBean =new ProjBean();
					projBean.setId(projectTable.getId());
					projBean.setName(projectTable.getName());
					// Enabled is true only when the stored value is exactly 1.
					projBean.setEnabled(projectTable.getEnabled().shortValue()==1);
					projBean.setStatus(projectTable.getStatus());
					// A missing view state becomes 0; otherwise the value is converted through its
					// string form.
					if (projectTable.getViewState()==null){projBean.setView_state(0);}
					else {projBean.setView_state(Integer.valueOf(""+projectTable.getViewState()));}
					projBean.setDescription(projectTable.getDescription());
					
					
					
					UserSummary objSummary = new UserSummary();		
					objSummary.setProjectID(userBean.getCurrProjectId());
					objSummary.setUserID(userBean.getId());
					objSummary.setUserName(userBean.getUserName());
					objSummary.setUserORadmin(String.valueOf(userBean.getId()));
					objSummary.setProjectName(projectTable.getName());
					objSummary.setAccessLevel(userBean.getJbtsPri());
					objSummary.setLang((String) session.getAttribute("language"));
					// These are static fields, so every request sees the last project and user set
					// here, not one per session.
					DSDAOFactory.projectId=objSummary.getProjectID().toString();
					DSDAOFactory.userName=objSummary.getUserName();
					// The role depends on user id, access level and project, and is then prepared
					// for that project before being stored as my_role.
					Role objrole = Priority.getRoleByUsername(objSummary.getUserID(), objSummary.getAccessLevel(), objSummary.getProjectID());
					objrole.fabricate(objSummary.getProjectID());
					uc.getField("my_role").setValue(objrole);
					
					request.getSession(true).setAttribute("Summary",objSummary);	
					request.getSession(true).setAttribute("projectBean",projBean);
					// Removing it leaves no menu list built for the earlier project in the
					// session.
					session.removeAttribute("menuList");
				}
			}

		 // Written back so that currentProjectId, which may have changed above, is stored along
		 // with the context and user bean.
		 session.setAttribute("uc", uc);
		 session.setAttribute("userBean", userBean);
		 session.setAttribute("currentProjectId", currentProjectId);
		}
    	
        return mapping.findForward("tosysmain");
    }

}
