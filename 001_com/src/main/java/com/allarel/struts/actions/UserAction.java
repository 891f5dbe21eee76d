/*
 * Struts DispatchAction for managing user accounts, where a request parameter named in the mapping
 * chooses the method that runs. Writes go through the DAO with key 1: each builds an Entity with
 * seven positioned parameters and picks a named forward from the boolean result. The add and
 * modify pages get their role choices from getJbtsList, which reads every row through the DAO with
 * key 3.
 */
package com.allarel.struts.actions;

import com.allarel.bean.PageBean;
import com.allarel.bean.RoleBean;
import com.allarel.dao.DBCPDAO;
import com.allarel.dao.DBCPDAOFactory;
import com.allarel.dao.IBasicDAO;
import com.allarel.entity.Entity;
import com.allarel.struts.forms.UserForm;
import com.allarel.util.BeanWrapper;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class UserAction extends DispatchAction {

    /**
     * Requires a non-empty myUsername attribute in the session; otherwise the request goes to
     * /index.jsp.
     */
    public ActionForward add(ActionMapping mapping, ActionForm form,
			                     HttpServletRequest request,
                               HttpServletResponse response) throws
	            Exception {
		        HttpSession session = request.getSession();
        String usernmae = (String) session.getAttribute("myUsername");
        if (session.getAttribute("myUsername") == null
            || usernmae.equals(""))
            return new ActionForward("/index.jsp");
       
		        //1.add the dao to implement the add function
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(1);
		        
		        //2.to organize the parm of the dao 's method,and we need encapsulate the parm to Entity model
        Entity entity = new Entity();
		        UserForm userForm = (UserForm) form;
       
        // The submitted user name fills both position 1 and position 2, so a new user's id is the
        // same text as its name; position 7, passed with code 1 rather than 4, holds JbtsPri.
        entity.addParam(1, 4, userForm.getUserName());/**userid*/
        entity.addParam(2, 4, userForm.getUserName());/**username*/
       
        entity.addParam(3, 4, userForm.getPassWd());/**passwd*/
        entity.addParam(4, 4, userForm.getEmail());/**email*/
        entity.addParam(5, 4,userForm.getPhone());/**phone*/
       
        entity.addParam(6, 4, userForm.getMobile());/**mobile*/
        entity.addParam(7, 1, userForm.getJbtsPri());/**jbts_pri*/
       
        boolean ret = dao.addEntity(entity);
       
		        if (ret) {
            
            return mapping.findForward("addsuccess");
        } else {
            return mapping.findForward("addfailed");
        }
	    }
   
    /**
     * Uses the same seven positions as add, except that position 1 is the form's existing id, so
     * the user name in position 2 can differ from it.
     */
    public ActionForward modify(ActionMapping mapping, ActionForm form,
			                        HttpServletRequest request,
                                HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(1);
		        Entity entity = new Entity();
		        UserForm userForm = (UserForm) form;
       
        entity.addParam(1,4, userForm.getId());/**userid*/
       
        entity.addParam(2,4, userForm.getUserName());/**username*/
       
        entity.addParam(3,4, userForm.getPassWd());/**passwd*/
        entity.addParam(4, 4, userForm.getEmail());/**email*/
       
        entity.addParam(5, 4, userForm.getPhone());/**phone*/
        entity.addParam(6, 4, userForm.getMobile());/**mobile*/
        entity.addParam(7, 1, userForm.getJbtsPri());/**jbts_pri*/
       
        boolean ret = dao.modifyEntity(entity);
        if (ret) {
            return mapping.findForward("modifysuccess");
        } else {
            return mapping.findForward("modifyfailed");
        }
	    }
   
    /**
     * Deletes by the form's id; removeSelected does the same for the form's id array, and both
     * share the removesuccess and removefailed forwards.
     */
    public ActionForward removeOne(ActionMapping mapping,
			                           ActionForm form, HttpServletRequest request,
                                   HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(1);
		        UserForm userForm = (UserForm) form;
        boolean ret = dao.removeEntity(userForm.getId());
        if (ret) {
            return mapping.findForward("removesuccess");
        } else {
            return mapping.findForward("removefailed");
        }
	    }
   
    public ActionForward removeSelected(ActionMapping mapping,
			                                ActionForm form,
                                        HttpServletRequest request,
                                        HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(1);
		        UserForm userForm = (UserForm) form;
        boolean ret = dao.removeEntities(userForm.getIds());
        if (ret) {
            return mapping.findForward("removesuccess");
        } else {
            return mapping.findForward("removefailed");
        }
	    }
   
    /**
     * Paging figures are copied from DBCPDAO's static fields after list() returns, and the rows
     * are wrapped into user beans for the usermngpage view.
     */
    public ActionForward listPage(ActionMapping mapping, ActionForm form,
			                          HttpServletRequest request,
                                  HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(1);
		        UserForm userForm = (UserForm) form;
        ArrayList<Entity> lsUserList = dao.list(
            userForm.getPageIndex());
		        PageBean pageBean = new PageBean();
		        pageBean.setPageIndex(DBCPDAO.pageIndex);
		        pageBean.setPagecount(DBCPDAO.pagecount);
		        pageBean.setItemcount(DBCPDAO.itemcount);
		       
		        pageBean.setStartIndex(DBCPDAO.startIndex);
		        pageBean.setEndIndex(DBCPDAO.endIndex);
		        request.setAttribute("pageBean", pageBean);
		        request.setAttribute("lsUserBeans",BeanWrapper.wrapToUserBeanList(lsUserList));
		        return mapping.findForward("usermngpage");
	    }

    public ActionForward toadd(ActionMapping mapping, ActionForm form,
			                       HttpServletRequest request,
                               HttpServletResponse response) throws
	            Exception {
		        request.setAttribute("jbtsRoleBeans", getJbtsList());
		        return mapping.findForward("touseradd");
	    }
   
    /**
     * Loads the user by the form's id and copies positions 2 to 7 into the form for the edit page.
     * Position 1 is not read back, so the form keeps the id it arrived with. The role choices are
     * reloaded on every call.
     */
    public ActionForward tomodify(ActionMapping mapping,
			                          ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws
	            Exception {
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(1);
		        UserForm userForm = (UserForm) form;
		        Entity entity = dao.getOneEntity(userForm.getId());
		        userForm.setId(userForm.getId());
		        userForm.setUserName(entity.getString(2));
		        userForm.setPassWd(entity.getString(3));
		        userForm.setEmail(entity.getString(4));
		        userForm.setPhone(entity.getString(5));
		        userForm.setMobile(entity.getString(6));
		        userForm.setJbtsPri(entity.getInt(7));
		        request.setAttribute("userForm", userForm);
		        request.setAttribute("jbtsRoleBeans", getJbtsList());
	  
		        return mapping.findForward("tousermodify");
	    }
    /**
     * Builds a RoleBean from each entity the DAO with key 3 returns, with position 1 as the role
     * id and position 2 as its description; an empty result gives an empty list.
     */
    private ArrayList getJbtsList(){
        IBasicDAO dao = DBCPDAOFactory.getInstance().getBasicDAO(3);
		        ArrayList<Entity> list = dao.listAll();
		        ArrayList<RoleBean> jbtsRoleBeans = new ArrayList<RoleBean>(); 
        Iterator<Entity> it = list.iterator();
		        while(it.hasNext()){
            Entity entity = it.next();
            RoleBean bean = new RoleBean();
		            bean.setRoleId(entity.getString(1));
		            bean.setDesc(entity.getString(2));
		            jbtsRoleBeans.add(bean);
		        }
		        return jbtsRoleBeans;
	    }
}
