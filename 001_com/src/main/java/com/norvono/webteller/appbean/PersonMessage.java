/*
 * Keeps ProjectProfileTable rows (a project id plus platform, OS, OS build and description) in
 * step with the user-context fields named user_profile_table_*. submit reads the oper field and
 * routes to add, delete_platform, myupdate or query. setDef prefills the form through query, and
 * afterTx runs delallplatform. Each database method opens its own Hibernate session from
 * HibernateSessionFactory and closes it in finally. Writes run inside a transaction that is rolled
 * back on a caught exception, and caught failures are printed and reported as false, an empty list
 * or null.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class PersonMessage implements ITXBean {

	/**
	 * Synchronized on this bean. Because Exception is caught, a non-numeric project_table_id
	 * (NumberFormatException) also rolls back and returns false.
	 */
	public synchronized boolean add(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			ProjectProfileTable up=new ProjectProfileTable();
			up.setProjectId(Integer.parseInt(uc.getField("project_table_id").getValue()));
			up.setOsBuild(uc.getField("user_profile_table_os_build").getValue());
			up.setPlatform(uc.getField("user_profile_table_platform").getValue());
			up.setOs(uc.getField("user_profile_table_os").getValue());
			up.setDescription(uc.getField("user_profile_table_description").getValue());
			
			session.save(up);
			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Returns every profile row; the empty list set beforehand is what the caller gets if the
	 * query fails.
	 */
	public List allPlatform()
	{
		  Session session=null;
		  List list=Collections.emptyList();
		  try {
				session = HibernateSessionFactory.getSession();

				Query q = session.createQuery("from ProjectProfileTable");
				list = q.list();	
		  }
		  catch (Exception ex) {
				ex.printStackTrace();
				
		  } finally {
				if (session != null)
					session.close();
			}
		  return list;
	}
	
	/**
	 * Filters rows by projectId. Only HibernateException is caught, so a null projectId throws
	 * from intValue after finally has closed the session; on a caught error the result is an empty
	 * list.
	 */
	public List allPlatform(Integer projectId) {
		Session session = null;

		try {
			session = HibernateSessionFactory.getSession();

			Query q = session.createQuery("from ProjectProfileTable up where up.projectId = :projectId");
			q.setInteger("projectId", projectId.intValue());

			List list = q.list();
			return list;
		} catch (HibernateException he) {
			he.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Returns the row with the given id, or null when none matches; more than one match makes
	 * uniqueResult throw a HibernateException, which is printed and also gives null.
	 */
	public ProjectProfileTable getPlatformByID (Integer profileId) {
		   Session session =null;
		   
		   try {
		     session=HibernateSessionFactory.getSession();
		   
		     Query q=session.createQuery("from ProjectProfileTable up where up.id = :profileId");
		     q.setInteger("profileId", profileId.intValue());
		   
		     ProjectProfileTable profile = (ProjectProfileTable)q.uniqueResult();
		     return profile;
		   } catch (HibernateException he) {
		     he.printStackTrace();
		   } finally {
		     if (session != null) {
		       session.close();
		     }
		   } 
		   return null;
		}
	/**
	 * Copies the row named by user_profile_table_id into the four display fields; an empty or null
	 * id shows an error and returns before any session is opened.
	 */
	public boolean query(IUserContext uc) 
	{
		Session session = null;
		try {

			TField user_profile_id = uc.getField("user_profile_table_id");
			if ((user_profile_id.getValue() == null)
					|| (user_profile_id.getValue().length() == 0)) {
				uc.showError("没有得到平台编号id号！");
				return false;
			}

			session = HibernateSessionFactory.getSession();

			ProjectProfileTable user = new ProjectProfileTable();
			// session.get returns null for a missing id rather than throwing, which the branch
			// below handles; a non-numeric id throws NumberFormatException, which is not caught
			// here.
			user = (ProjectProfileTable)session.get(ProjectProfileTable.class, 
					Integer.valueOf(Integer.parseInt(user_profile_id.getValue())));

			// Blanks the four fields so values from an earlier row are not left on screen, then
			// reports false.
			if (user == null) {
				uc.getField("user_profile_table_platform").setValue("");
				uc.getField("user_profile_table_os").setValue("");
				uc.getField("user_profile_table_os_build").setValue("");
				uc.getField("user_profile_table_description").setValue("");
				return false;
				}
			uc.getField("user_profile_table_platform").setValue(user.getPlatform());
			uc.getField("user_profile_table_os").setValue(user.getOs());
			uc.getField("user_profile_table_os_build").setValue(user.getOsBuild());
			uc.getField("user_profile_table_description").setValue(user.getDescription());
			session.evict(user);
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return true;
	}

	/**
	 * Overwrites the four editable columns of the row named by user_profile_table_id; a
	 * non-numeric id throws NumberFormatException, which is not caught.
	 */
	public boolean myupdate (IUserContext uc)
	{
	    Session session = null;
	    Transaction tx = null;
	    try {
	      session = HibernateSessionFactory.getSession();
	      tx = session.beginTransaction();
	      
	      // load may hand back an uninitialised proxy; a missing row surfaces as a
	      // HibernateException when the first setter touches it, and that path rolls back and
	      // returns false.
	      ProjectProfileTable user = 
	        (ProjectProfileTable)session.load(ProjectProfileTable.class, 
	        Integer.valueOf(Integer.parseInt(uc.getField("user_profile_table_id").getValue())));
	      
	      user.setOs(uc.getField("user_profile_table_os").getValue());
	      user.setOsBuild(uc.getField("user_profile_table_os_build").getValue());
	      user.setPlatform(uc.getField("user_profile_table_platform").getValue());
	      user.setDescription(uc.getField("user_profile_table_description").getValue());
	      session.update(user);
	      // Flush has to come before evict: evicting first would detach the entity and drop its
	      // pending changes, so commit would write nothing.
	      session.flush();
	      session.evict(user);
       	    
	      tx.commit();
	    } catch (HibernateException he) {
	      if (tx != null) {
	        tx.rollback();
	      }

	      he.printStackTrace();
	      return false;
	    } finally {
	      if (session != null) {
	        session.close();
	      }
	    }
	    return true;
	  }
	/**
	 * Returns the profile rows themselves; the loop builds one Tx_pklistmemo per row, keyed by id
	 * under plname user_profile_table_id, with display text of os, build and platform joined by
	 * spaces, e.g. Linux, 2.6 and x86 give "Linux 2.6 x86".
	 */
	public List get_platform ()
	{
		  Session session=null;
		  List list=Collections.emptyList();
		  try {
				session = HibernateSessionFactory.getSession();

				Query q = session.createQuery("from ProjectProfileTable");
				
				list = q.list();	

				
				for (int i=0;i<list.size();i++)
				{
					ProjectProfileTable up=(ProjectProfileTable)list.get(i);
					 Tx_pklistmemo tp =new Tx_pklistmemo();
					 tp.setIndex(up.getId());
					 tp.setValue(up.getId());
					 tp.setPlname("user_profile_table_id");
					 tp.setDisplay(up.getOs()+" "+up.getOsBuild()+" "+up.getPlatform());
				}
				
		  }
		  catch (HibernateException he) {
				he.printStackTrace();
				
		  } finally {
				if (session != null)
					session.close();
			}
		  return list;
	}
	/**
	 * Deletes the row named by user_profile_table_id; load fills the new instance with that row's
	 * state before delete, and a HibernateException rolls back and returns false.
	 */
	public boolean delete_platform(IUserContext uc)
	{
	    Session session = null;
	    Transaction tx = null;
	    try {
	      session = HibernateSessionFactory.getSession();
	      tx = session.beginTransaction();
	      ProjectProfileTable user = new ProjectProfileTable();
          session.load(user, Integer.valueOf(Integer.parseInt(uc.getField("user_profile_table_id").getValue())));
		  session.delete(user);
	      tx.commit();
	    } catch (HibernateException he) {
	      if (tx != null) {
	        tx.rollback();
	      }

	      he.printStackTrace();
	      return false;
	    } finally {
	      if (session != null) {
	        session.close();
	      }
	    }
	    return true;
	}
	public boolean delallplatform() 
	{
	    Session session = null;
	    Transaction tx = null;
	    try {
	      session = HibernateSessionFactory.getSession();
	      tx = session.beginTransaction();

	      UserTable user = new UserTable();

	      // Targets the Tx_pklistmemo entries whose plname is user_profile_table_id, the same
	      // plname that get_platform assigns.
	      session.delete("from Tx_pklistmemo t where t.plname='user_profile_table_id'");
            
	      tx.commit();
	    } catch (HibernateException he) {
	      if (tx != null) {
	        tx.rollback();
	      }
	      he.printStackTrace();
	      return false;
	    } finally {
	      if (session != null) {
	        session.close();
	      }
	    }
	    return true;
	}
	
	public boolean updatePlatform(int id,String action)
	{
	    Session session = null;
	    Transaction tx = null;
	    try {
		      session = HibernateSessionFactory.getSession();
		      tx = session.beginTransaction();
		      Query q = session
				.createQuery("from ProjectProfileTable");
		      tx.commit();
	    } catch (HibernateException he) {
		      if (tx != null) {
		        tx.rollback();
		      }
		      he.printStackTrace();
		      return false;
		    } finally {
		      if (session != null) {
		        session.close();
		      }
		    }
	    return true;
	}
	
	/**
	 * The result of delallplatform is ignored, so this always reports true.
	 */
	public boolean afterTx(IUserContext uc) throws Exception {
		delallplatform();
		return true;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	/**
	 * Prefills the form through query; its false result for an empty or unknown id is ignored.
	 */
	public boolean setDef(IUserContext uc) throws Exception {
		query(uc);
		System.out.println("..．．---------------->");
		return true;
	}

	/**
	 * A missing oper value makes equals throw. Delete and update then redirect to the func_code
	 * 008031 page whether or not they succeeded. Add and query stay on the current page, and an
	 * unknown oper does nothing. True is returned in all these cases.
	 */
	public boolean submit(IUserContext uc) throws Exception {
		String oper =uc.getField("oper").getValue();
		System.out.println("oper:"+oper);
		if (oper.equals("add")){
			if(!add(uc))
			{
				uc.showError("add failed!");
			}
 		} else if (oper.equals("delete")) {
			if(!delete_platform(uc))
			{
				uc.showError("delete failed!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("update")){
			if(!myupdate(uc))
			{
				uc.showError("update failed!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("query")){
			if(!query(uc))
			{
				uc.showError("changed failed!");
			}
		}
		return true;
	}
}
