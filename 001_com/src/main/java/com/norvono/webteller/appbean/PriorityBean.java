/*
 * Handles a role's access settings for the page reached with func_code 002001. setDef selects role
 * 1 unless the request carries changerole=1. For oper updatepriority, submit stores the current
 * role and the priority_field text through modifyPriority, then always reloads the page with
 * changerole=1 so the chosen role stays selected. updatePriority instead edits a role's
 * Application objects in memory from the raw HTTP parameters.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Application;
import com.lormeria.cbod.priority.Priority;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;


public class PriorityBean implements ITXBean{
	public PriorityBean() {

	}


	/**
	 * The first pass clears every priority value and marks an application changed when its
	 * checkbox presence differs from its stored flag: a parameter named after the app gives "1",
	 * its absence gives "0". The second pass sets the priority of each app whose name matches a
	 * parameter, using the first value of a multi-valued one; a non-numeric value throws
	 * NumberFormatException.
	 */
	public boolean updatePriority(IUserContext uc) {
		HttpServletRequest request = ((UserContext) uc).gethttpServletRequest();
		Integer current_role_id = Integer.parseInt(request
				.getParameter("current_role_id"));
		Map paraMap = request.getParameterMap();
		HashMap <String,Application> application_map = Priority.getRoleById(current_role_id.intValue(), -1).getAppMap();

		for (Iterator iter = application_map.values().iterator();iter.hasNext();)
		{
			Application application = (Application) iter.next();
	        application.setPriorityValue(0);
			String flag = request.getParameter(application
					.getAppName()) == null ? "0" : "1";
			if (!flag.equals(application.getFlag())) {
				application.setIsChange(1);
				application.setFlag(flag);
			}
		}
		  
		  // 检查所有参数，找到对应的Application，并更新其权限值
		  Iterator iter = paraMap.entrySet().iterator();
		  while(iter.hasNext()){
		     Map.Entry<String, Object> param = (Map.Entry)iter.next();
		     String name = param.getKey();
		     
		     Object value = param.getValue();
		     String newvalue = "0";
		     if(value instanceof String[]) newvalue = ((String[])value)[0];
		     if(value instanceof String) newvalue = (String)value;
		     
		     if(application_map.containsKey(name)){
		    	 Application oldApp = application_map.get(name);
		    	 oldApp.setPriorityValue(Integer.parseInt(newvalue));
		    	 application_map.put(name,oldApp);	    	 
		     }  
		  }		
		
		System.out.println("123");
		return true;
	}

	/**
	 * Returns true on failure and false on success, which is how submit picks its message. The
	 * PriorityTable built from current_role_id and priority_field is passed to update; a
	 * non-numeric current_role_id is not caught.
	 */
	private boolean modifyPriority(IUserContext uc) {
		boolean flag = false;
		Session session = null;
		Transaction tx = null;
		String roleStr = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			PriorityTable prior = new PriorityTable();
			String current_role_id = uc.getField("current_role_id").getValue();
			prior.setAccess_level(Integer.parseInt(current_role_id));
			prior.setPriority_field(uc.getField("priority_field").getValue());

			session.update(prior);
			tx.commit();
		} catch (HibernateException he) {
			flag = true;
			if (tx != null)
				tx.rollback();

			he.printStackTrace();
			return flag;
		} finally {
			if (session != null)
				session.close();
		}
		return flag;
	}

	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	public boolean setDef(IUserContext uc) throws Exception {
		String changerole = ((UserContext) uc).gethttpServletRequest().getParameter("changerole");
		if (changerole == null || (!changerole.equals("1")))
			uc.getField("current_role_id").setValue("1");
		return true;
	}

	public boolean submit(IUserContext uc) throws Exception {
		String oper = uc.getField("oper").getValue();
		System.out.println("oper:" + oper);
		if (!oper.equals("changerole")) {
			if (oper.equals("updatepriority")) {
				if (!modifyPriority(uc))
					uc.showError("权限更新成功!");
				else
					uc.showError("权限更新失败!");
			}
		}

		uc.getZZPage().setUrl(
				"/servlet/ZZMain?func=txinit&func_code=002001&changerole=1");
		return true;
	}
}
