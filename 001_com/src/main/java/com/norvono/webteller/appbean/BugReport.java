/*
 * Acts as the transaction bean for the bug report form. submit sends oper "bugreport" to
 * BugManage.saveBug, and setDef resets the form fields to defaults. The remaining helpers each
 * open their own Hibernate session to read or write one kind of record and close it before
 * returning. Those records are bug text, a custom field's name or access level, the current
 * project's custom fields, and a user's access level.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugReport implements ITXBean {

	Logger log = Logger.getLogger(BugReport.class);
	//save BugTextTable data
	public boolean reporttext(IUserContext uc)
	{
		Session session=null;		
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			BugTextTable bugtext=new BugTextTable();
			bugtext.setId(uc.getField("bug_table_id").getIntegerValue());
			bugtext.setDescription(uc.getField("bug_text_table_description").getValue());
			bugtext.setStepsToReproduce(uc.getField("bug_text_table_steps_to_reproduce").getValue());
			bugtext.setAdditionalInformation(uc.getField("bug_text_table_additional_information").getValue());
			session.save(bugtext);
			tx.commit();
		}
		catch(Exception ex)
		{
			if(tx!=null)
				tx.rollback();
			log.error(ex.getMessage());	
			return false;
		}
		finally
		{
			if(session!=null)
				session.close();
		}
		return true;
	}
	
	//get customname from id
	public String customidtoname(int filedid)
	{
		Session session=null;
		String name ="";
		try
		{
			 session=HibernateSessionFactory.getSession();
			 String SQL = "from CustomFieldTable a where a.id="+filedid;
			 List query = session.createQuery(SQL).list();
			 if(query==null||query.size()==0)
					return "";				
			 	CustomFieldTable customfield = (CustomFieldTable) query.get(0);
			 	name = customfield.getName();
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage());
		}
		finally
		{
			if(session!=null)
				session.close();
		}
		return name;
	}

	/**
	 * Returns the field's read/write access level. It returns 0 when no row matches or when the
	 * lookup throws.
	 */
	public short customidtolevel(int filedid)
	{
		Session session=null;
		short level = 0;
		try
		{
			 session=HibernateSessionFactory.getSession();
			 String SQL = "from CustomFieldTable a where a.id="+filedid;
			 List query = session.createQuery(SQL).list();
			 if(query==null||query.size()==0)
					return 0;				
			 	CustomFieldTable customfield = (CustomFieldTable) query.get(0);
			 	level = customfield.getAccessLevelRw();
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage());
		}
		finally
		{
			if(session!=null)
				session.close();
		}
		return level;
	}

	/**
	 * Each list element is an Object[] holding a CustomFieldTable and its CustomFieldProjectTable,
	 * in the project's sequence order. On error an empty immutable list is returned instead.
	 */
	public List queryCustomFieldInCurrentProject(IUserContext uc)
	{
		HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
		Integer project_table_id = Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
		Session session=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			
			String sql = "select {cft.*},{cfpt.*} " +
						"from custom_field_table cft " +
						"inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  " +
						"where cfpt.project_id = :projectId order by cfpt.sequence";
	
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("cft", CustomFieldTable.class);
			query.addEntity("cfpt", CustomFieldProjectTable.class);
			query.setInteger("projectId", project_table_id);
			List custom_field_list = query.list();
			
			return custom_field_list;
		}	catch(Exception e){
			log.error(e.getMessage());
		} finally
		{
			if(session!=null)
				session.close();
		}

		return Collections.emptyList();
	}



	/**
	 * This hook and the two below do no work and return false or null.
	 */
	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	/**
	 * Only oper "bugreport" triggers work, and any other value does nothing. True is returned in
	 * every case unless saveBug throws.
	 */
	public boolean submit(IUserContext uc) throws Exception {
		System.out.println("当前线程 ID 是："+Thread.currentThread().getName()+" | 当前时间  ID 是："+new Date().getTime());
		String oper = uc.getField("oper").getValue();
		log.debug("oper:" + oper);
		if(oper.equals("bugreport")){
			BugManage.saveBug(uc);
		}
		return true;
	}

	public boolean setDef(IUserContext uc) throws Exception {
		// Resets the form only when reporttag is 0 and profiletag is not 1. After a failed report
		// reporttag is 1, so the entered values survive. Unlike the reset in bugreport, this one
		// sets profile to 1 and leaves the handler, case and custom fields untouched. It always
		// returns false.
		if(Integer.parseInt(uc.getField("reporttag").getValue())==0
				&&Integer.parseInt(uc.getField("profiletag").getValue()) != 1)
		{	
			uc.getField("bug_table_category").setValue("0");
			uc.getField("bug_table_reproducibility").setValue(1);
			uc.getField("bug_table_severity").setValue(1);
			uc.getField("bug_table_priority").setValue(1);
			uc.getField("bug_table_deadline").setValue("");
			uc.getField("bug_table_cc_id").setValue("");
			uc.getField("bug_table_platform").setValue("");
			uc.getField("bug_table_os").setValue("");
			uc.getField("bug_table_os_build").setValue("");
			uc.getField("bug_table_alias").setValue("");
			uc.getField("bug_table_summary").setValue("");
			uc.getField("bug_text_table_description").setValue("");
			uc.getField("bug_text_table_steps_to_reproduce").setValue("");
			uc.getField("bug_text_table_additional_information").setValue("");
			uc.getField("profile").setValue(1);

		}
		return false;
	}
	
	/**
	 * Looks up the user by id through a positional query parameter and returns that user's access
	 * level.
	 */
	public short getReportBugLevel(int userid){
		Session session=null;
		UserTable userinfo = null;
		try {  			
			session = HibernateSessionFactory.getSession();			
            Query quser = session.createQuery("from UserTable user where user.id=?");			
            quser.setInteger(0, userid);			
            List list=quser.list();
            userinfo = (UserTable)list.get(0); 
	    } catch (HibernateException he) {
	        log.error(he.getMessage());	        
	    } finally {
	        if (session != null) {
	        	session.close();
	        }
	    }
		return userinfo.getAccessLevel();
	}	

}
