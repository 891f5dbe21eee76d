/*
 * Puts the logged-in user's projects in the session as ProjBean objects under lsAllProjects and
 * forwards to tosysmain. ProjectAction.doQuery later serves that list as JSON.
 */
package com.allarel.struts.actions;

import com.allarel.bean.ProjBean;
import com.allarel.bean.UsrBean;
import com.hibernate.mapping.ProjectTable;
import com.norvono.webteller.appbean.Project;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ToDesktopAction extends Action {
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws
	            Exception {
        Object bean = request.getSession().getAttribute("userBean");//login 存 UserBean (arcore_user)，没有 user_table 的项目
        // A UserBean login has no user_table projects here, so an empty list is stored rather than
        // none.
        UsrBean userBean = bean instanceof UsrBean ? (UsrBean) bean : null;
        Project project = new Project();
        List lsAllProjects = new ArrayList();
        if(userBean!=null){
            List listAllProjects = project.queryProjectByUserId(userBean.getId());
            
            for (Object o : listAllProjects) {
                ProjectTable projectTable = (ProjectTable) o;
                ProjBean projBean = new ProjBean();
                projBean.setId(projectTable.getId());
                projBean.setName(projectTable.getName());
                // Enabled is true only for the value 1; a null view state becomes 0, otherwise its
                // string form is parsed to an Integer.
                projBean.setEnabled(projectTable.getEnabled() == 1 ? true : false);
                projBean.setStatus(projectTable.getStatus().intValue());
                if(projectTable.getViewState()==null)
                    projBean.setView_state(0);
                else
                    projBean.setView_state(new Integer(projectTable.getViewState()+""));
                projBean.setDescription(projectTable.getDescription());
                lsAllProjects.add(projBean);
            }
        }
        // The list is replaced on every call, even when it is empty, and an empty list makes
        // doQuery rebuild it from the database.
        request.getSession().setAttribute("lsAllProjects", lsAllProjects);
        return mapping.findForward("tosysmain");
    }
}
