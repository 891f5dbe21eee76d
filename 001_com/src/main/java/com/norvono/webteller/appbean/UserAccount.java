/*
 * Keeps user accounts in the UserTable entity through Hibernate sessions from
 * HibernateSessionFactory, reading input from and writing results to fields of an IUserContext.
 * submit reads the "oper" field, runs the matching add, query, update, delete or reset method,
 * reports the outcome through showError and often sets the next page URL. After add, myupdate,
 * mydelete and userupdate change the table, refreshUser reloads every user into the workflow
 * Engine, and add and update also pass the user to StringUtilInitData. Stored passwords are
 * StringUtil.encrypt(plain text, user id), so a user's id must exist before its password can be
 * encoded. Other methods serve lookups, login checks, paged listings and per-project data filter
 * rows written through raw JDBC.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.RoleFunGroup;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.util.UserDataCondition;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.rennotra.engine.Engine;

/**
 * Exposed as an ITXBean. submit, setDef, afterTx, localBL and getTxCode are its entry points. The
 * rest are called from there or directly by other code.
 */
public class UserAccount  implements ITXBean{
    /**
     * Static, so one flag is shared by every instance in the JVM. It starts at 1, so the first
     * paged alluser call is forced to page 1. That call sets it to 0 and nothing here sets it back
     * to 1.
     */
    static int accountflag = 1;
    Logger log = Logger.getLogger(UserAccount.class);  
    
    /**
     * Rebuilds the workflow engine's whole user list from the database. Callers run it after their
     * commit, so the reload reads the committed rows. Any failure is only logged.
     */
    private void refreshUser(Session session) {
    	Query query = null;
    	String hql = null;
        
        try {
        	// The session argument is replaced here, so the caller's value only matters if this
        	// call throws before assigning it.
        	session = HibernateSessionFactory.getSession();
        	
            hql    = "from UserTable u";
            query = session.createQuery(hql);
            

            List list = query.list();

            Set<Engine.UserEntry> userset = new HashSet<>();
            
            // Each row becomes an engine entry holding its id, username and access level widened
            // to int. An access level of 3 becomes roleid 3.
            for (Object o : list) {
                UserTable usertable = (UserTable) o;
                Engine.UserEntry user    = new Engine.UserEntry();

                user.userid = usertable.getId();
                user.name = usertable.getUsername();
                user.roleid = (int) usertable.getAccessLevel().shortValue();
                
                userset.add(user);
            }
            // Clearing before the import means users no longer in the table also disappear from
            // the engine, not only new or changed ones.
            Engine.getInstance().clearUserDefinitions();
            Engine.getInstance().ImportUserDefinitions(userset);
            
        } catch (Exception ex) {
            log.error(ex.getMessage());
        } finally {
            //请系统关闭session对象
            if (session != null && session.isOpen()) { // 引擎用后已关了同一 Session
                session.close();
            }
        }

    }
    
    /**
     * Synchronized on this instance, so two add calls on the same bean cannot interleave the
     * username check and the save. Returns false for a duplicate username or on any exception, and
     * true after a commit.
     */
    public synchronized boolean add(IUserContext uc) {
       
        Session session = null;
        Transaction tx = null;
        
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();

            UserTable user = new UserTable();
        	user.setUsername(uc.getField("user_table_username").getValue());
        	user.setRealname(uc.getField("user_table_realname").getValue());
        	user.setEmail(uc.getField("user_table_email").getValue());
        	// Access level and enabled must be numeric text. Empty or non-numeric text throws
        	// NumberFormatException, which the catch block turns into a rollback and false.
        	user.setAccessLevel(Short.parseShort(uc.getField("user_table_access_level").getValue()));
        	user.setEnabled(Short.parseShort(uc.getField("user_table_enabled").getValue()));
                user.setProtected_((short)1);
                user.setDateCreated(new Date());
                user.setLastVisit(new Date());
                // A placeholder value only. The real password is encrypted further down, once save
                // has given the row its id, because the id is part of the encryption key.
                user.setPassword("111111");
                user.setLoginCount(0);
                user.setFailedLoginCount((short) 0);
                user.setLostPasswordRequestCount((short) 0);
                user.setCurrentProjectId(-1);
             
                String username = uc.getField("user_table_username").getValue();
                String Hql="from UserTable user where user.username=?";
                Query q = session.createQuery(Hql);
                q.setString(0,username);
                List userlist=q.list();
                // A name already taken returns false before anything is saved. Only the finally
                // block runs afterwards and closes the session.
                if(userlist.size()>0)
                {
                    return false;
                }
                else
                {
        	// Saving makes the instance persistent so getId() has a value. The follow-up update
        	// then stores the password encrypted with that id in the same transaction.
        	session.save(user);                      
                        user.setPassword(StringUtil.encrypt(uc.getField("user_table_password").getValue(), user.getId()));
                        session.update(user);
                        // Commit comes before refreshUser so the engine reload reads the new row.
                        // StringUtilInitData.addUserInfo runs last, only on success.
                        tx.commit();
        	refreshUser(session);
        	StringUtilInitData.addUserInfo(user);
            }
        } catch (Exception ex) {
    	    if (tx != null) {
    	    	tx.rollback();
    	    }
    	    log.error(ex.getMessage());
            return false;
        } finally {
            //请系统关闭session对象
            if (session != null && session.isOpen()) {
                session.close();
            }
        }

        return true;
    }

    /**
     * Loads one user by id into the form fields. Returns false and shows an empty error when no id
     * is given. Returns false with cleared fields when no row exists, and false on any exception.
     */
    public boolean query(IUserContext ucc) {
        Session session = null;

        try {

    		//get parameter from transaction context
    		TField user_id = ucc.getField("user_table_id");
                // With func_code 009010 the id comes from the "myid" field. Otherwise it comes
                // from "user_table_id". The first assignment above is always replaced by one of
                // these branches.
                if(ucc.getField("func_code").getValue().equals("009010"))
                    user_id = ucc.getField("myid");
                else
                    user_id = ucc.getField("user_table_id");

    		// Both null and empty text stop here. Non-numeric text passes this check but makes
    		// Integer.parseInt throw further down, which the catch block turns into false.
    		if (user_id.getValue() == null || user_id.getValue().length() == 0) {
    			ucc.showError("");
    		    return false;
    		}
    		
            session = HibernateSessionFactory.getSession();

            // session.get returns null for a missing id, unlike session.load, which is why the
            // null branch below exists.
            UserTable user = (UserTable) session.get(UserTable.class, Integer.parseInt(user_id.getValue()));

            //not exist the user then return
    		if (user == null) {
            	// Clearing every display field keeps values from an earlier lookup from showing
            	// for a missing id.
            	ucc.getField("user_table_username").setValue("");
            	ucc.getField("user_table_realname").setValue("");
            	ucc.getField("user_table_email").setValue("");
            	ucc.getField("user_table_enabled").setValue("");
                        ucc.getField("user_table_protected").setValue("");
                        
            	ucc.getField("user_table_access_level").setValue("");
            	return false;
     		}
    		
    		//set the result to the transaction context
            ucc.getField("user_table_username").setValue(user.getUsername());
            ucc.getField("user_table_realname").setValue(user.getRealname());
            ucc.getField("user_table_email").setValue(user.getEmail());
            // Enabled and protected are passed as the getters return them. queryOne converts the
            // same values with String.valueOf.
            ucc.getField("user_table_enabled").setValue(user.getEnabled());
            ucc.getField("user_table_protected").setValue(user.getProtected_());
            
            
            // String.valueOf turns a null access level into the text "null", not an empty field.
            ucc.getField("user_table_access_level").setValue(String.valueOf(user.getAccessLevel()));
            
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        } finally {
            //请系统关闭session对象
            if (session != null) {
                session.close();
            }
        }

        return true;    	
    }

    /**
     * Edits an existing user. The row is fetched through serchuserByid, the engine definition is
     * updated, then the changed fields are stored and the user's role groups for the current
     * project are removed in one transaction. Returns false if the engine refuses the change or
     * anything throws.
     */
    public boolean myupdate(IUserContext uc) {
    	Session session = null;
    	Transaction tx = null; 
    	
        try {
        	Engine wfuser = Engine.getInstance();
        	int id = Integer.parseInt(uc.getField("user_table_id").getValue());
        	// When no row matches the id, get(0) throws IndexOutOfBoundsException. The catch block
        	// turns that into false before any session is opened here.
        	UserTable user = (UserTable) serchuserByid(id).get(0);
        	// 工作流引擎与本类共用线程内的 Session 且用后即关，故在开本事务之前更新引擎中的用户
        	if(wfuser.updateUserDefinition(user.getId(), uc.getField("user_table_username").getValue(), Integer.parseInt(uc.getField("user_table_access_level").getValue())) == false)
        	{
	        	// Returning here leaves the database untouched, because the transaction has not
	        	// been started yet.
	        	return false;	
        	}    
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();

        	user.setUsername(uc.getField("user_table_username").getValue());
        	user.setRealname(uc.getField("user_table_realname").getValue());
        	user.setEmail(uc.getField("user_table_email").getValue());
        	user.setAccessLevel(Short.parseShort(uc.getField("user_table_access_level").getValue()));
        	user.setEnabled(Short.parseShort(uc.getField("user_table_enabled").getValue()));
	    	// The instance was loaded through serchuserByid's session, which is already closed.
	    	// update attaches it to this session so the changes are written at commit.
	    	session.update(user);
            
    		// Assumes uc is a UserContext backed by an HTTP request, and reads the project id from
    		// the HTTP session. A missing attribute becomes -1. Text that is not an integer throws
    		// and the update fails.
    		String projectId = (String) ((com.lormeria.cbod.bean.UserContext)uc).gethttpServletRequest().getSession().getAttribute("currentProjectId");
    		int nprojectId = projectId == null ? -1:Integer.parseInt(projectId);    		
    		// Selects the Role_Fun_Group rows for the current project whose username is the one
    		// stored in user_table for this id. Each row is then deleted inside the same
    		// transaction.
    		List<RoleFunGroup> list = session.createSQLQuery("select * from Role_Fun_Group where project_id=? and username = (select username from user_table where id=?)").addEntity(RoleFunGroup.class).setInteger(0, 
    						nprojectId ).setInteger(1, id).list();
    		for(RoleFunGroup role : list) {
    			session.delete(role);
    		}    
        	// Commit comes before refreshUser so the engine reload reads the updated row.
        	// StringUtilInitData is told about the change only after both succeed.
        	tx.commit();
    	    refreshUser(session);
    	    StringUtilInitData.updateUserInfo(user);

        } catch (Exception ex) {
        	ex.printStackTrace();
    	    if (tx != null) tx.rollback();
    	    log.error(ex.getMessage());
            return false;
        } finally {
            //请系统关闭session对象
            if (session != null && session.isOpen()) {
                session.close();
            }
        }
	    return true;    	
    }
    
    /**
     * Deletes every id listed in custom_field_50. For "3,,7" the split gives "3", "" and "7", and
     * the empty entry is skipped. Each remaining id goes through deluser, then is removed from the
     * engine.
     */
    private boolean allDelete(IUserContext uc) {
    	boolean bool = false;
    	try
    	{
    		String[] strID = uc.getField("custom_field_50").getValue().split(",");
    		for(int i = 0; i < strID.length; i++)
    		{
    			Engine wfuser = Engine.getInstance();
    			String id = strID[i];
    			if (id != null && !id.equals(""))
    		 	{
		    		try {
						deluser(Integer.parseInt(id));
					} catch (Exception ex) {
						uc.showError(ex.getMessage());
						return true;
					}
		            // Integer.parseInt reads the same entry again. If it is not numeric, deluser
		            // has already thrown at its own parse and the catch above has returned.
		            bool = wfuser.removeUserDefinition(Integer.parseInt(strID[i]));
		        }
    		}

    	} catch (Exception ex) {
    		log.error(ex.getMessage());
    		return false;
    	} 
    	
		return true;    	
    }
    
    /**
     * Deletes one user by id. The admin account and accounts with LoginHistory rows are refused
     * with a message and true, so submit still follows its success branch. Returns false if the
     * engine refuses the removal or anything throws.
     */
    public boolean mydelete(IUserContext uc) {
        Session session = null;
    	Transaction tx = null;
        
        try {

            session = HibernateSessionFactory.getSession();
        	tx = session.beginTransaction();
        	Engine wfuser = Engine.getInstance();
        	UserTable user = new UserTable();

        	// load into an existing instance fills it from the row and throws when the id does not
        	// exist. The catch block rolls back and returns false.
        	session.load(user, Integer.parseInt(uc.getField("user_table_id").getValue()));
        	// The match is exact and case-sensitive: only a username of exactly "admin" is
        	// protected.
        	if(user.getUsername().equals("admin")){
                            uc.showError("管理员账号不能删除!");
                            return true;
                        }
                //已登录过系统的账号不允许删除
                String sql = "from LoginHistory where username = ?";
                List list = session.createQuery(sql).setString(0, user.getUsername()).list();
                if(list != null && list.size() > 0)
                {
                    uc.showError("待删除账号已经登录过系统，为保证数据不丢失，只能限用该账号!");
                    return true;
                }
                
	    	session.delete(user);
	    	 	
	    	 	// The engine removal sits between the delete and the commit, so when the engine
	    	 	// refuses, the database delete can still be rolled back.
	    	 	if (!wfuser.removeUserDefinition(user.getId()))
	    	 	{
	    	 		tx.rollback();
	    	 		return false;
	    	 	}
            
	    	 	tx.commit();
    	 		refreshUser(session);
		} catch (Exception ex) {
    	    if (tx != null) tx.rollback();
    	    log.error(ex.getMessage());
            return false;
        } finally {
            //请系统关闭session对象
            if (session != null) {
                session.close();
            }
        }
        return true;
    }
    
    /**
     * Returns one page of users, ten per page, sorted by the validated column and direction. It
     * also writes pageCount, head, tail and pageIndex back to uc. Any exception logs and returns
     * the empty list.
     */
    public List alluser(IUserContext uc1,String ordercol,String order) {
        List list=Collections.emptyList();
	Session session = HibernateSessionFactory.getSession();
            try{
    
                Query q1=session.createQuery("select count(*) from UserTable");		
		Integer resultCount=(Integer)q1.uniqueResult();
		Integer pageIndex=uc1.getField("pageIndex").getIntegerValue();
                if(pageIndex==null)
                {
                    pageIndex=1;
                    uc1.getField("pageIndex").setIntegerValue(pageIndex);
                }
                // The static flag forces page 1 on the first call in the JVM, whatever pageIndex
                // the form sent.
                if(accountflag==1)
                {
                    pageIndex=1;
                    uc1.getField("pageIndex").setIntegerValue(pageIndex);
                }
                accountflag=0;
		Integer pageSize=10;
		// This is ceiling division. 23 users give 23 / 10 = 2 with remainder 3, so pageCount
		// becomes 3.
		int pageCount=resultCount/pageSize;
		if((resultCount%pageSize)>0){
			pageCount++;
		}
		uc1.getField("pageCount").setIntegerValue(pageCount);
		// head is 1 on the first page and tail is 1 on the last page. An index outside
		// 1..pageCount only moves the pageIndex field by one. The local value computed above still
		// drives the row offset.
		if(pageIndex<=1){
                    uc1.getField("head").setIntegerValue(1);
                    if(pageIndex<1)
                    {
                        uc1.getField("pageIndex").setIntegerValue(pageIndex+1);
                    }
                }
                else{uc1.getField("head").setIntegerValue(0);}
		if(pageIndex>=pageCount){
                    uc1.getField("tail").setIntegerValue(1);
                    if(pageIndex>pageCount)
                    {
                        uc1.getField("pageIndex").setIntegerValue(pageIndex-1);
                    }
                }
		else{uc1.getField("tail").setIntegerValue(0);}
		
                // Page 3 of 23 users gives firstResult (3 - 1) * 10 = 20 and at most 10 rows,
                // which returns rows 21 to 23.
                int firstResult=(pageIndex-1)*pageSize;
		int  maxResult=pageSize;
                // The sort column and direction enter the HQL only after userOrderClause has
                // matched them against the entity mapping.
                Query q=session.createQuery("from UserTable u"+userOrderClause(session,ordercol,order));
		list=q.setFirstResult(firstResult).setMaxResults(maxResult).list();
             
            }catch(Exception ex){
                log.error(ex.getMessage());
                return list;
            }
            finally{
                if(session!=null){
                    session.close();
                }
            }
            return list;
    }
   
    /**
     * Builds the HQL order clause for alias u. The column defaults to the identifier property. A
     * requested name is used only when, after trimming, it equals the identifier or a mapped
     * property name. The direction is desc only for "desc" in any case, otherwise asc. For
     * example, ("username ", "DESC") gives " order by u.username desc".
     */
    private String userOrderClause(Session session, String ordercol, String order) {
        ClassMetadata meta = session.getSessionFactory().getClassMetadata(UserTable.class);
        String col = meta.getIdentifierPropertyName();
        if (ordercol != null) {
            String requested = ordercol.trim();
            if (requested.equals(col) || Arrays.asList(meta.getPropertyNames()).contains(requested)) {
                col = requested;
            }
        }
        String dir = (order != null && "desc".equalsIgnoreCase(order.trim())) ? "desc" : "asc";
        return " order by u." + col + " " + dir;
    }

    /**
     * Every user sorted by username. A HibernateException returns an empty list. Other exceptions
     * propagate to the caller.
     */
    public List alluser() {
        Session session = null;
        
        try {
            session = HibernateSessionFactory.getSession();
            
            //创建查询并返回结果集
            Query q = session.createQuery("from UserTable u order by u.username");
            List list = q.list();
            return list;
        } catch (HibernateException he) {
            log.error(he.getMessage());
        } finally {
            //请系统关闭session对象
            if (session != null) {
                session.close();
            }
        }
        
        return Collections.emptyList();
    }

    /**
     * Returns the users whose id equals uid, as a list that is empty when none match or a query
     * fails. myupdate and reset take element 0 and rely on their own catch blocks for the empty
     * case.
     */
    public List serchuserByid(int uid) {
        Session session = HibernateSessionFactory.getSession();
        List list=Collections.emptyList();
        try {
            Query q = session.createQuery("from UserTable u where u.id=:userId");
            q.setInteger("userId", uid);
            list = q.list();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return list;
        } finally {
            //请系统关闭session对象
            if (session != null) {
                session.close();
            }
        }
        
        return list;    	
    }
    
    /**
     * Native SQL join: users linked to the project through project_user_list_table whose access
     * level is 3, 4 or 5. Hibernate expands {u.*} into the UserTable columns for alias u, so the
     * list holds UserTable entities.
     */
    public List selectEnjAndMang(int projectid) {
        Session session = null;
        
        try {
            session = HibernateSessionFactory.getSession();
            String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id "
                                         + "where pult.project_id = ? and u.access_level in (3,4,5)";
            SQLQuery query = session.createSQLQuery(sql);
            query.addEntity("u",UserTable.class);
            query.setInteger(0, projectid);
            List list = query.list();
            return list;
        } catch (HibernateException he) {
            log.error(he.getMessage());
        } finally {
            //请系统关闭session对象
            if (session != null) {
                session.close();
            }
        }
        
        return Collections.emptyList();
    }
    
    /**
     * Returns the id of the user with exactly this username. More than one match makes
     * uniqueResult throw a HibernateException, which returns 0. No match leaves user null, and the
     * NullPointerException from getId is not caught here.
     */
    public int isLogin(String uname) throws HibernateException {
        Session session = null;
        
        try {
            session = HibernateSessionFactory.getSession();
            Criteria c = session.createCriteria(UserTable.class);
            Criterion c1 = Restrictions.eq("username", uname);
            c = c.add(c1);
            UserTable user = (UserTable) c.uniqueResult();
            return user.getId();
        } catch (HibernateException he) {
            log.error(he.getMessage());
            return 0;
        } finally {
            //请系统关闭session对象
            if (session != null) {
                session.close();
            }
        }
    }
    
    /**
     * Deletes one user in its own transaction. The admin and login-history refusals are thrown as
     * plain Exception with a user-facing message for the caller to show. A HibernateException is
     * rolled back and logged, not rethrown.
     */
    public void deluser(int uid) throws Exception{
        Session session = null;
    	Transaction tx = null;
        
        try {
           
            session = HibernateSessionFactory.getSession();
        	tx = session.beginTransaction();
        	
        	UserTable user = new UserTable();
	    	session.load(user, uid);
                if(user.getUsername().equals("admin"))
                    throw new Exception("管理员账号不能被删除!");
                String sql = "from LoginHistory where username = ?";
                List list = session.createQuery(sql).setString(0, user.getUsername()).list();
                if(list != null && list.size() >0)
                {
                    throw new Exception("待删除账号已经登录过系统，为保证数据不丢失，只能限用该账号!");
                }
	    	session.delete(user);
	        tx.commit();
		} catch (HibernateException he) {
    	    if (tx != null) tx.rollback();
    	    log.error(he.getMessage());
        }
    }
    
    /*
     * 更新操作
     */
    public boolean  userupdate(IUserContext uc){
        // Lets a user edit their own real name, email and password. The target id comes from the
        // "myid" field's raw value. Only HibernateException is caught, so a non-numeric id or a
        // null value propagates to submit's caller.
        Session session = null;
        Transaction tx=null;
        UserTable user=null; 
        try{
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            user = (UserTable)session.load(UserTable.class,
           Integer.parseInt(uc.getField("myid").value.toString()));
            user.setRealname(uc.getField("user_table_realname").getValue());
            user.setEmail(uc.getField("user_table_email").getValue());
            // The new password comes from user_table_password2 and is encrypted with this user's
            // id, matching the check in getUserByName.
            user.setPassword(StringUtil.encrypt(uc.getField("user_table_password2").getValue(), user.getId()));
            session.update(user);
            // flush writes the UPDATE before refreshUser runs its query, and evict detaches the
            // instance from this session. Unlike add and myupdate, refreshUser runs here before
            // the commit.
            session.flush();
            session.evict(user);
            
            refreshUser(session);
            tx.commit();
            StringUtilInitData.updateUserInfo(user);
            
            
        } catch (HibernateException ex) {
            if(tx!=null) tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            //请系统关闭session对象
            if (session!= null) {
                session.close();
            }
        }
        return true;
    }
    
    /**
     * Login check. Only users with enabled = 1 are considered, and the stored password must equal
     * pwd encrypted with that user's id. Returns null for no such user, a wrong password, or a
     * HibernateException, which includes more than one enabled user with the name.
     */
    public UserTable getUserByName(String userName,String pwd){
        Session session = null;

        try {
            session = HibernateSessionFactory.getSession();
            String hql = "from UserTable nut where nut.username=?  and nut.enabled=1";
            Query query = session.createQuery(hql);
            query.setString(0, userName);
            UserTable userTable =(UserTable) query.uniqueResult();
            if(userTable!=null&&userTable.getPassword().equals(StringUtil.encrypt(pwd, userTable.getId())))
                return userTable;
        } catch (HibernateException he) {
            log.error(he.getMessage());
        } finally {
            //请系统关闭session对象
            if (session!= null) {
                session.close();
            }
        }
        return null;
    }
    
    /*
     * 更新登录时间
     * LastVisit存放的是时间
     */
    public void updateUserLoginDate(UserTable nut){
        // Stamps the last visit time on the passed entity and writes all of its fields with
        // update. Failures are rolled back and logged, and the caller is not told.
        Session session = null;
    	Transaction tx = null;
        
        try {
            nut.setLastVisit(new Date());
            session = HibernateSessionFactory.getSession();
        	tx = session.beginTransaction();
        	
	    	session.update(nut);

	        tx.commit();
		} catch (HibernateException he) {
    	    if (tx != null) tx.rollback();
    	    log.error(he.getMessage());
        } finally {
            //请系统关闭session对象
            if (session!= null) {
                session.close();
            }
        }        
    }
    
    /**
     * Records the last visit time and the current project for a user. load returns without reading
     * the row. A missing id surfaces as ObjectNotFoundException when the setters run, which is a
     * HibernateException and is rolled back.
     */
    public void updateUserLastDate(Integer userId,Integer projectId) {
        Session session = null;
        Transaction tx = null;
        
        try {
            session = HibernateSessionFactory.getSession();
            UserTable nut = (UserTable) session.load(UserTable.class, userId);
        	tx = session.beginTransaction();
            if(nut!=null){
                nut.setLastVisit(new Date());
                // The project id is stored as given, including null.
                nut.setCurrentProjectId(projectId);
                session.update(nut);
            }
            tx.commit();
        } catch (HibernateException he) {
            if(tx!=null) tx.rollback();
            log.error(he.getMessage());
        } finally {
            //请系统关闭session对象
            if (session != null) {
                session.close();
            }
        }
    }
    
	
    /**
     * Returns the user list for user_table_id and copies its access level into the form as a
     * number string. An empty result throws at get(0), and a non-numeric id throws at parseInt.
     * Neither is a HibernateException, so both propagate.
     */
    public List userByid(IUserContext uc){
        Session session = null;
        List list=Collections.emptyList();
        try {
            session = HibernateSessionFactory.getSession();
            Query q =session.createQuery("from UserTable u where u.id=:userId");
            q.setInteger("userId", Integer.parseInt(uc.getField("user_table_id").getValue()));
            list=q.list();
            UserTable user=(UserTable)list.get(0);
            int level = user.getAccessLevel().shortValue();
            uc.getField("user_table_access_level").setValue(String.valueOf(level));
        } catch (HibernateException he) {
            log.error(he.getMessage());
            return list;
        }finally{
            if(session!= null){
                session.close();
            }
        }
        return list;
    }
    /**
     * Username for an id, or "" when no row matches or a HibernateException occurs. myid is an
     * int, so the concatenated HQL contains only a number.
     */
    public String myname(int myid)
    {
        Session session=null;
        String name="";
        try{
            session=HibernateSessionFactory.getSession();
            String SQL="from UserTable u where u.id ="+myid; 
            List list= session.createQuery(SQL).list();
            if(list==null||list.size()==0){
                return "";
            }
            UserTable user=(UserTable)list.get(0);
            name=user.getUsername();

        }catch(HibernateException he){
            log.error(he.getMessage());
            return name;
        }finally{
            if(session!= null){
                session.close();
            }
        }
        return name;
    }       
    
    /**
     * Names of the projects whose user association includes myid, joined with commas. For projects
     * A and B the buffer holds "A,B," and the trailing comma is cut off. No projects, or a
     * HibernateException, gives "".
     */
    public String projects(int myid)
    {
        Session session=null;
                
        try{
            session=HibernateSessionFactory.getSession();
            String SQL="from ProjectTable u left join fetch u.user m where m.id ="+myid; 
            List list= session.createQuery(SQL).list();
            StringBuffer myprojects=new StringBuffer();            
            int size=list.size();
            for(int i=0;i<size;i++){
            ProjectTable myproject=(ProjectTable)list.get(i);
                myprojects.append(myproject.getName());
                myprojects.append(",");
            }
            
            int length=myprojects.length();
            if(length==0){
                return "";
            }
            myprojects.delete(length-1,length);
            return myprojects.toString();

        }catch(HibernateException he){
            log.error(he.getMessage());
            return "";
        }finally{
            if(session!= null){
                session.close();
            }
        }
    }      
    
    /**
     * Looks up the description stored in Tx_pklistmemo for a value within the list named pkname.
     * It uses the first match, and returns "" when there is none. Any exception logs and returns
     * the current desc, which is still "".
     */
    public String valuetodesc(String pkname,int value)
    {
        Session session=HibernateSessionFactory.getSession();
        String desc="";
        String SQL="from Tx_pklistmemo a where a.value="+value+" and a.plname=?";
        try{
            List query=session.createQuery(SQL).setString(0, pkname).list();
            if(query==null||query.size()==0){
                return "";
            }
            Tx_pklistmemo pklist=(Tx_pklistmemo)query.get(0);
            desc=pklist.getDesc();

        }catch(Exception ex){
            log.error(ex.getMessage());
            return desc;
        }
        finally{
            if(session!= null){
                session.close();
            }
        }
        return desc;
    }

    /**
     * Inserts or updates the data filter row for one username and project. It uses the JDBC
     * connection behind the Hibernate session with manual commit. Returns true only after the
     * commit.
     */
    public boolean saveDataFileter(UserDataCondition udction) {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String sql = null;
        boolean isExistflag = false;
        
        // Getting the session and connection happens outside the try, so a failure there
        // propagates instead of returning false.
        session = HibernateSessionFactory.getSession();
        conn = session.connection();
        try{
            conn.setAutoCommit(false);
            //判断是否已经存在
            sql = "select * from user_data_condition where username = ? and project_Id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, udction.getUsername());
            pstmt.setInt(2, udction.getProjectId());
            rset = pstmt.executeQuery();
            // One existing row for the username and project is enough to take the update branch.
            if(rset.next())
            {
                isExistflag = true;
            }
            rset.close();
            //保存当前的过滤记录
            if(isExistflag)
            {
                
                sql = "update user_data_condition set module_field = ?,start=?,end=? where project_Id=? and username=?";
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, udction.getMudleField());
                pstmt.setString(2, udction.getStart());
                pstmt.setString(3, udction.getEnd());
                pstmt.setInt(4, udction.getProjectId());
                pstmt.setString(5, udction.getUsername());

                pstmt.execute();
            }
            else
            {
                // The insert lists no columns, so its values follow the table's column order:
                // project id, username, module field, start, end.
                sql = "insert into user_data_condition values (?,?,?,?,?)";
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, udction.getProjectId());
                pstmt.setString(2, udction.getUsername());
                pstmt.setString(3, udction.getMudleField());
                pstmt.setString(4, udction.getStart());
                pstmt.setString(5, udction.getEnd());
                pstmt.execute();
            }
            conn.commit();
            flag = true;
        }
        catch(SQLException e)
        {
            log.error(e.getMessage());   
            return flag;
        }
        finally
        {
            // The statement and the connection are closed before the session itself is closed.
            try {
                //关闭资源
                if(pstmt!=null)
                {
                    pstmt.close();
                }

                if(conn!=null)
                {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(session!= null){
                session.close();
            }
        }

        return flag;
    }
    
    /**
     * Reads the data filter for a username and project. With no stored row it returns defaults:
     * empty start and end, and module field "000000". Any exception is logged at info level and
     * returns null.
     */
    public UserDataCondition getUserDataFileter(String username, int projectId)
    {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt= null;
        ResultSet rset = null;
        String sql = null;
        UserDataCondition udtion = null;
        
        session = HibernateSessionFactory.getSession();
        conn = session.connection();
        try{
            conn.setAutoCommit(false);
            //判断是否已经存在
            sql = "select * from user_data_condition where username = ? and project_Id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, username);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            udtion = new UserDataCondition();
            if(rset.next())
            {
                udtion.setProjectId(projectId);
                udtion.setUsername(username);
                udtion.setStart(rset.getString("start"));
                udtion.setEnd(rset.getString("end"));
                udtion.setMudleField(rset.getString("module_field"));
            }
            else
            {
                //给定初始值
                udtion.setProjectId(projectId);
                udtion.setUsername(username);
                udtion.setStart("");
                udtion.setEnd("");
                udtion.setMudleField("000000");
                
            }

            return udtion;
        }
        catch(Exception ex)
        {
            log.info(ex.getMessage());   
            return null;
        }
        finally
        {
            try {
                //关闭资源
                if(rset!=null)
                {
                    rset.close();
                }
                if(pstmt!=null)
                {
                    pstmt.close();
                }

                if(conn!=null)
                {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(session!= null){
                session.close();
            }
        }
        
    }
    
    /**
     * Access level for an id as an int. Both a missing row and any exception, including a null
     * access level, give 0.
     */
    public int getlevel(int myid)
    {
        Session session=HibernateSessionFactory.getSession();
        int level=0;
        String SQL="from UserTable a where a.id="+myid;
        try{
            List query=session.createQuery(SQL).list();//查询
            if(query==null||query.size()==0){
                return 0;
            }
            UserTable mine=(UserTable)query.get(0);
            level=mine.getAccessLevel().shortValue();

        }catch(Exception ex){
            log.error(ex.getMessage());
            return level;
        }
        finally{
            if(session!= null){
                session.close();
            }
        }
        return level;
    }    
    /**
     * Saves the edited fields and sets the password back to "111111" encrypted with the user's id.
     * Unlike myupdate it does not update the engine or role groups and does not call refreshUser.
     * A missing id throws at get(0), which the catch block turns into false.
     */
    public boolean reset(IUserContext uc) {
        
        Session session = null;
    	Transaction tx = null; 
    	
        try {
        	int id = Integer.parseInt(uc.getField("user_table_id").getValue());
        	UserTable user = (UserTable) serchuserByid(id).get(0);
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();

        	user.setUsername(uc.getField("user_table_username").getValue());
        	user.setRealname(uc.getField("user_table_realname").getValue());
        	user.setEmail(uc.getField("user_table_email").getValue());
        	user.setAccessLevel(Short.parseShort(uc.getField("user_table_access_level").getValue()));
        	user.setEnabled(Short.parseShort(uc.getField("user_table_enabled").getValue()));
                user.setPassword(StringUtil.encrypt("111111",user.getId()));
	    	session.update(user);
	        tx.commit();

        } catch (Exception ex) {
    	    if (tx != null) tx.rollback();
    	    log.error(ex.getMessage());
            return false;
        } finally {
            //请系统关闭session对象
            if (session != null && session.isOpen()) {
                session.close();
            }
        }
	    return true;    	
    }
    
    /**
     * These interface hooks return fixed values: afterTx and localBL report false, and getTxCode
     * returns null.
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
     * Clears the six display fields. setDef calls it first, so every entry into a function starts
     * from an empty form.
     */
    public void refresh(IUserContext uc) {
        uc.getField("user_table_username").setValue("");
       uc.getField("user_table_realname").setValue("");
       uc.getField("user_table_email").setValue("");
       uc.getField("user_table_enabled").setValue("");
       uc.getField("user_table_protected").setValue("");
       uc.getField("user_table_access_level").setValue("");
   }
      
    /**
     * Fills the form for user_table_id when that user exists. Unlike query, a missing user leaves
     * the fields as they are. parseInt runs outside the try, so a non-numeric id propagates.
     */
    public void queryOne(IUserContext uc) {
        Integer userId=Integer.parseInt(uc.getField("user_table_id").getValue());
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            UserTable user = (UserTable) session.get(UserTable.class, userId);
            // 用户存在时，输出用户信息
            if(user !=null){
                uc.getField("user_table_username").setValue(user.getUsername());
                uc.getField("user_table_realname").setValue(user.getRealname());
                uc.getField("user_table_email").setValue(user.getEmail());
                uc.getField("user_table_enabled").setValue(String.valueOf(user.getEnabled()));
                uc.getField("user_table_protected").setValue(String.valueOf(user.getProtected_()));
                uc.getField("user_table_access_level").setValue(String.valueOf(user.getAccessLevel()));
                
            }
        }catch(Exception e){
            log.error(e.getMessage());
           
        }finally{
            if(session!=null){
                session.close();
            }
        }
    }

    /**
     * Prepares the form for a function code. 009010, 008020 and 008021 only clear it. 008022 also
     * loads the user through queryOne. Any other code returns false. A null func_code value throws
     * at equals.
     */
    public boolean setDef(IUserContext uc) throws Exception {
             refresh(uc);
    	String func_code=uc.getField("func_code").getValue();
                if(uc.getField("func_code").getValue().equals("009010")){
                    return true;
                }else if(func_code.equals("008020")){
                    return true;
                }else if(func_code.equals("008021")){
                    return true;
                }else if(func_code.equals("008022")){
                    queryOne(uc);
                    return true;
                }
                
       return false;
    }

    /**
     * Runs the operation named by "oper" and returns true whenever it completes, including for an
     * unknown oper, which does nothing. add, update, delete and reset point the page back to
     * function 008021, 008022 or 008020. query and userupdate leave the URL unchanged.
     */
    public boolean submit(IUserContext uc) throws Exception {
        /*
     * 从uc中获取提交的操作，确定是哪个操作
     * 根据操作类型调用执行私有方法操作
     */
        String oper=uc.getField("oper").getValue();
        if(oper.equals("add") ){
            if(!add(uc)){
                // add also returns false for bad numeric input or a database error, and this
                // message is shown in those cases as well.
                uc.showError("添加帐户失败,原因是已经含有该用户!");
            }else{
                uc.showError("添加帐户成功!");
            }
            uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008021");
        }
        else if(oper.equals("query")){
            if(!query(uc)){
				uc.showError("changed failed!");
			}
        }
        else if(oper.equals("update")){
            if(!myupdate(uc))
            {
                uc.showError("更新帐户失败,可能已存在该用户名!");
            }else uc.showError("更新帐户成功!");
            uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008022");
        }
        else if(oper.equals("delete")){
            if(!mydelete(uc)){
            	uc.showError("删除帐户失败!");
            }else {
				// mydelete returns true for its refusals after showing a message. A non-empty
				// message here keeps the success text from replacing it, while the page URL is
				// still set.
				String msg = ((UserContext)uc).getErrorMsg();
				if(msg == null || "".equals(msg)) uc.showError("删除帐户成功!");
				uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008020");
			}
        }
        else if(oper.equals("allDelete"))
        {
            if(!allDelete(uc)){
            	uc.showError("删除选中帐户失败!");
            }else {
				String msg = ((UserContext)uc).getErrorMsg();
				if(msg == null || "".equals(msg))uc.showError("删除帐户成功!");
				// After a bulk delete, func_code is set to 008020 and the URL carries
				// sys_ifsave=no instead of a func_code parameter.
				uc.getField("func_code").setValue("008020");
				uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&sys_ifsave=no");
			}
        }
        else if(oper.equals("userupdate")){
            if(!userupdate(uc)){
                uc.showError("用户更新帐户失败!");
            } else {
                uc.showError("用户更新帐户成功!");
            }
        }
        else if(oper.equals("reset")){
            if(!reset(uc)){
                uc.showError("重置密码失败!");
            }
            else{
                uc.showError("重置密码成功!");
            }
            uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008020");
        }
        return true;
    }
    
    
}
