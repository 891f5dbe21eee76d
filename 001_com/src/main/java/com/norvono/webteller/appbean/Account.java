/*
 * Manages user accounts stored as UserTable rows through Hibernate, reading input from and writing
 * results to named fields of an IUserContext. For add, update and delete it also keeps the
 * workflow Engine's user definitions in step with the database. submit dispatches on the "oper"
 * field to add, query, myupdate, mydelete, allDelete or userupdate, then shows a message and sets
 * the next page URL; setDef prefills fields through query. Every method opens its own session from
 * HibernateSessionFactory and closes it in finally. Writing methods commit or roll back their own
 * transaction and report failure by logging and returning false, an empty value or null.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.rennotra.engine.Engine;

public class Account implements ITXBean {

	/**
	 * Static, so it is shared by every Account instance; "this.accountflag" below still refers to
	 * this one field. It starts at 1, so the first paged alluser call in the JVM is forced to page
	 * 1, and that call then clears it to 0.
	 */
	static int accountflag = 1;
	Logger log = Logger.getLogger(Account.class);

	/**
	 * Builds a UserTable from the form fields, rejects a username that already exists, saves and
	 * commits, then writes the generated id into user_table_id; submit reads that id to register
	 * the user with the Engine. synchronized only serialises calls made on the same Account
	 * instance.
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
			// Short.parseShort throws NumberFormatException on an empty or non-numeric field; the
			// catch below rolls back and returns false.
			user.setAccessLevel(Short.parseShort(uc.getField(
					"user_table_access_level").getValue()));

			user.setEnabled(Short.parseShort(uc
					.getField("user_table_enabled").getValue()));
			// New accounts always get protected = 1, the current time for creation and last visit,
			// and zeroed login counters.
			user.setProtected_(Short.parseShort("1"));
			user.setDateCreated(new Date());
			user.setLastVisit(new Date());
			user.setPassword(uc.getField("user_table_password").getValue());
			user.setLoginCount(0);
			user.setFailedLoginCount((short) 0);
			user.setLostPasswordRequestCount((short) 0);
			
			String username=uc.getField("user_table_username").getValue();
			String Hql="from UserTable user where user.username=?";
			Query q=session.createQuery(Hql);
			q.setString(0, username);
			
			//判断用户在数据库中是否存在
			List userlist=q.list();
			// Roll back before returning so the open transaction is ended; finally still closes
			// the session.
			if(userlist.size()>0){
				tx.rollback();
				return false;
			}
			session.save(user);
			tx.commit();
			// Called only after the commit succeeds, so only a stored user is passed on.
			StringUtilInitData.addUserInfo(user);
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			// last_insert_id() is MySQL's per-connection value for the most recent auto-increment
			// insert, so it must run on the session's own connection. If no row comes back,
			// usersave stays null and the field receives the string "null".
			ResultSet rs = stmt.executeQuery("select last_insert_id()");
			Integer usersave = null;
			if (rs.next()) {
				usersave = rs.getInt(1);
			}
			uc.getField("user_table_id").setValue(String.valueOf(usersave));
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/****************************************************************************************************
	 * 更新登录用户的当前项目信息
	 * 
	 * @param userid
	 * @param projectid
	 * @return true：更新成功；false:更新失败
	 ***************************************************************************************************/
	public boolean updateCurrentProject(int userid, int projectid) {
		// session.get returns null for an unknown userid, so the setter then throws
		// NullPointerException, which is caught and turned into false.
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			UserTable userTable = (UserTable) session
					.get(UserTable.class, userid);
			userTable.setCurrentProjectId(projectid);
			session.update(userTable);
			tx.commit();
		} catch (Exception e) {
			if (tx != null)
				tx.rollback();
			log.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public boolean query(IUserContext ucc) {
		Session session = null;
		try {
			TField user_id = ucc.getField("user_table_id");
			// 是不是个人中心查询
			if (ucc.getField("func_code").getValue()
					.equals("009010")) {
				// When func_code is 009010 the id comes from "myid" instead of "user_table_id";
				// the initial assignment above is replaced in both branches.
				user_id = ucc.getField("myid");
			} else {
				user_id = ucc.getField("user_table_id");
			}
			if (user_id.getValue() == null || user_id.getValue().length() == 0) {
				ucc.showError("");
				return false;
			}
			session = HibernateSessionFactory.getSession();
			UserTable user = (UserTable) session.get(UserTable.class, Integer
					.parseInt(user_id.getValue()));
			// The six display fields are blanked so that no values from an earlier lookup remain
			// on the page.
			if (user == null) {
				ucc.getField("user_table_username").setValue("");
				ucc.getField("user_table_realname").setValue("");
				ucc.getField("user_table_email").setValue("");
				ucc.getField("user_table_enabled").setValue("");
				ucc.getField("user_table_protected").setValue("");
				ucc.getField("user_table_access_level").setValue("");
				return false;
			}
			ucc.getField("user_table_username").setValue(user.getUsername());
			ucc.getField("user_table_realname").setValue(user.getRealname());
			ucc.getField("user_table_email").setValue(user.getEmail());
			ucc.getField("user_table_enabled").setValue(user.getEnabled());
			ucc.getField("user_table_protected").setValue(user.getProtected_());
			ucc.getField("user_table_access_level").setValue(
					String.valueOf(user.getAccessLevel()));
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * session.load returns a proxy, so an unknown id only fails when a setter touches it; that
	 * exception is caught and gives false.
	 */
	public boolean myupdate(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Engine wfuser = Engine.getInstance();
			UserTable user = (UserTable) session.load(UserTable.class, Integer
					.parseInt(uc.getField("user_table_id").getValue()));

			user.setUsername(uc.getField("user_table_username").getValue());
			user.setRealname(uc.getField("user_table_realname").getValue());
			user.setEmail(uc.getField("user_table_email").getValue());
			user.setAccessLevel(Short.parseShort(uc.getField(
					"user_table_access_level").getValue()));
			user.setEnabled(Short.parseShort(uc
					.getField("user_table_enabled").getValue()));

			session.update(user);

			// The Engine update runs after session.update but before commit; if the Engine reports
			// failure, the database change is rolled back and never committed.
			if (!wfuser.updateUserDefinition(user.getId(), uc.getField(
					"user_table_username").getValue(), Integer.parseInt(uc
					.getField("user_table_access_level").getValue()))) {
				tx.rollback();
				return false;
			}

			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();

			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	// 删除账户
	private boolean allDelete(IUserContext uc) {
		boolean bool = false;
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			String[] strID = (uc.getField("custom_field_50").getValue())
					.split(",");
			for (int i = 0; i < strID.length; i++) {
				Engine wfuser = Engine.getInstance();

				session.delete((UserTable) session.load(UserTable.class, Integer
						.parseInt(strID[i])));

				bool = wfuser.removeUserDefinition(Integer
						.parseInt(strID[i]));

				if (!bool) {
					tx.rollback();
					return false;
				}
			}
			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Deletes the user named by user_table_id and removes its Engine definition, committing only
	 * if both succeed. submit also calls this to undo an add whose Engine registration failed.
	 */
	public boolean mydelete(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Engine wfuser = Engine.getInstance();
			UserTable user = new UserTable();

			session.load(user, Integer.parseInt(uc.getField("user_table_id")
					.getValue()));
			session.delete(user);
			if (!wfuser.removeUserDefinition(user.getId())) {
				tx.rollback();
				return false;
			}
			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Counts all users and normalises the pageIndex field. It sets pageCount and the head and tail
	 * flags, then returns one page of 10 rows sorted as requested. Example: 23 users give 23 / 10
	 * = 2 with remainder 3, so pageCount is 3; pageIndex 3 gives firstResult 20, which returns
	 * rows 21 to 23 and sets tail to 1.
	 */
	public List alluser(IUserContext uc1, String ordercol, String order) {
		List list = Collections.emptyList();
		Session session = HibernateSessionFactory.getSession();
		try {
			Query q1 = session.createQuery("select count(*) from UserTable");
			Integer resultCount = (Integer) q1.uniqueResult();
			// 当前页码
			Integer pageIndex = uc1.getField("pageIndex").getIntegerValue();
			// 第一种情况，默认值为null
			if (pageIndex == null) {
				pageIndex = 1;
				uc1.getField("pageIndex").setIntegerValue(pageIndex);
			}
			// 第二种情况，比如源码运行后直接提交
			if (this.accountflag == 1) {
				pageIndex = 1;
				uc1.getField("pageIndex").setIntegerValue(pageIndex);
			}
			this.accountflag = 0;
			Integer pageSize = 10;
			// 总页数
			int pageCount = resultCount / pageSize;
			// 不足一页的记录另算一页
			if (resultCount % pageSize > 0)
				pageCount++;

			uc1.getField("pageCount").setIntegerValue(pageCount);
			// 首页和尾页
			if (pageIndex <= 1) {
				uc1.getField("head").setIntegerValue(1);
				// 正常传回来的pageIndex小于1，指向首页
				if (pageIndex < 1)
					uc1.getField("pageIndex").setIntegerValue(pageIndex + 1);
			} else {
				uc1.getField("head").setIntegerValue(0);
			}

			// With no users pageCount is 0, so page 1 sets tail to 1 and the stored pageIndex
			// becomes 0; the query then returns no rows.
			if (pageIndex >= pageCount) {
				uc1.getField("tail").setIntegerValue(1);
				// 正常传回来的pageIndex大于最大页，指向尾页
				if (pageIndex > pageCount)
					uc1.getField("pageIndex").setIntegerValue(pageIndex - 1);
			} else {
				uc1.getField("tail").setIntegerValue(0);
			}

			int firstResult = (pageIndex - 1) * pageSize;
			// 每页显示10条记录
			int maxResult = pageSize;
			// 按传入的字段和方向排序
			if (!isPropertyPath(ordercol) || !isSortDirection(order)) {
				throw new IllegalArgumentException("invalid order: " + ordercol
						+ " " + order);
			}
			Query q = session.createQuery("from UserTable u order by u."
					+ ordercol + " " + order);

			list = q.setFirstResult(firstResult).setMaxResults(maxResult).list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			// On any failure the result is still Collections.emptyList(), which is immutable.
			return list;
		} finally {
			if (session != null)
				session.close();
		}
		return list;
	}

	/**
	 * The split limit of -1 keeps trailing empty parts, so "name." and "a..b" are rejected. Each
	 * part must start with a Java identifier-start character and continue with identifier-part
	 * characters. Example: "user.realname" passes, but "name desc" fails at the space.
	 */
	private static boolean isPropertyPath(String path) {
		if (path == null || path.length() == 0)
			return false;
		for (String part : path.split("\\.", -1)) {
			if (part.length() == 0
					|| !Character.isJavaIdentifierStart(part.charAt(0)))
				return false;
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i)))
					return false;
			}
		}
		return true;
	}

	/**
	 * The check is case-insensitive and runs on a trimmed copy, but the caller concatenates the
	 * original string. A blank direction is accepted, and HQL then uses its default ascending
	 * order.
	 */
	private static boolean isSortDirection(String direction) {
		if (direction == null)
			return false;
		String d = direction.trim();
		return d.length() == 0 || d.equalsIgnoreCase("asc")
				|| d.equalsIgnoreCase("desc");
	}

	/**
	 * Returns every user sorted by username, or an empty list if a HibernateException occurs.
	 */
	public List alluser() {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Query q = session
					.createQuery("from UserTable u order by u.username");
			List list = q.list();
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return Collections.emptyList();
	}

	/**
	 * The named parameter binds uid, so the list holds zero or one user; on error it stays empty.
	 */
	public List serchuserByid(int uid) {
		Session session = HibernateSessionFactory.getSession();
		List list = Collections.emptyList();
		try {
			Query q = session
					.createQuery("from UserTable u where u.id=:userId");
			q.setInteger("userId", uid);
			list = q.list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return list;
	}

	/**
	 * 查询项目的技术经理和可用员工
	 * 
	 * @param projectid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List selectEnjAndMang(int projectid) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// Native SQL: {u.*} together with addEntity("u", UserTable.class) lets Hibernate map
			// the selected columns into UserTable objects. Users assigned to the project through
			// project_user_list_table are returned unless their access_level is 7.
			String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = ? and u.access_level <>7";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			query.setInteger(0, projectid);
			List list = query.list();
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the id of the user whose username equals uname exactly. On any HibernateException it
	 * returns 0, including the one uniqueResult throws when more than one row matches.
	 */
	public int isLogin(String uname) throws HibernateException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Criteria c = session.createCriteria(UserTable.class);
			Criterion c1 = Restrictions.eq("username", uname);
			// 返回查询条件
			c = c.add(c1);
			UserTable user = (UserTable) c.uniqueResult();
			return user.getId();
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return 0;
	}

	/**
	 * Deletes by id within its own transaction but does not touch the Engine; errors are logged
	 * and not reported to the caller.
	 */
	public void deluser(int uid) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			UserTable user = new UserTable();
			session.load(user, uid);

			session.delete(user);
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null)
				tx.rollback();
			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
	}

	@SuppressWarnings("unchecked")
	public boolean userupdate(IUserContext uc){
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Query q = session
					.createQuery("from UserTable u where u.id=:userId");
			q.setInteger("userId", Integer.parseInt(uc.getField("myid")
					.getValue()));
			List list = q.list();
			UserTable user = (UserTable) list.get(0);
			user.setRealname(uc.getField("user_table_realname").getValue());
			user.setEmail(uc.getField("user_table_email").getValue());
			user.setPassword(StringUtil.encrypt(uc.getField(
					"user_table_password2").getValue(), user.getId()));

			session.update(user);

			// flush writes the update before evict detaches the object from the session; commit
			// then ends the transaction.
			session.flush();
			session.evict(user);
			tx.commit();
		} catch (HibernateException ex) {
			if (tx != null)
				tx.rollback();

			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public UserTable getUserByName(String userName, String pwd) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// 只匹配已启用的用户
			String hql = "from UserTable ut where ut.username=? and ut.password=? and ut.enabled=1";
			Query query = session.createQuery(hql);
			query.setString(0, userName);
			query.setString(1, pwd);

			List userTableList = query.list();
			UserTable userTable = null;
			if (userTableList.size() > 0) {
				userTable = (UserTable) userTableList.get(0);
			}
			return userTable;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return null;
	}

	/**
	 * lastVisit is set on the passed object before the session opens, so the object keeps the new
	 * time even if the update fails. update reattaches the detached instance.
	 */
	public void updateUserLoginDate(UserTable ut) {
		Session session = null;
		Transaction tx = null;
		try {
			ut.setLastVisit(new Date());
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			session.update(ut);
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null)
				tx.rollback();

			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
	}

	@SuppressWarnings("unchecked")
	public List userByid(IUserContext uc) {
		Session session = null;
		List list = Collections.emptyList();
		try {
			session = HibernateSessionFactory.getSession();
			Query q = session
					.createQuery("from UserTable u where u.id=:userId");
			q.setInteger("userId", Integer.parseInt(uc.getField("user_table_id")
					.getValue()));
			list = q.list();
			UserTable user = (UserTable) list.get(0);
			int level = (user.getAccessLevel()).shortValue();
			uc.getField("user_table_access_level").setValue(
					String.valueOf(level));
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public String myname(int myid) {
		Session session = null;
		String name = "";
		try {
			session = HibernateSessionFactory.getSession();
			String SQL = "from UserTable u where u.id =" + myid;
			List list = session.createQuery(SQL).list();
			if (list == null || list.size() == 0)
				return "";
			UserTable user = (UserTable) list.get(0);
			name = user.getUsername();
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return name;
	}

	@SuppressWarnings("unchecked")
	public String projects(int myid) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			String SQL = "from ProjectUserListTable as l where l.userId=" + myid;
			List list = session.createQuery(SQL).list();
			StringBuffer myprojects = new StringBuffer();
			myprojects = addProjectStrccc(list);
			int length = myprojects.length();
			if (length == 0)
				return "";
			myprojects.delete(length - 1, length);

			return myprojects.toString();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	public StringBuffer addProjectStrccc(List list) {
		Session session = null;
		StringBuffer myprojects = new StringBuffer();
		try {
			session = HibernateSessionFactory.getSession();
			if (list.size() > 0) {
				int i;
				for (i = 0; i < list.size(); i++) {
					ProjectUserListTable obj = (ProjectUserListTable) list.get(i);
					List li = session.createQuery(
							"from ProjectTable as p where p.id="
									+ obj.getProjectId()).list();
					if (li == null || li.size() <= 0)
						continue;
					myprojects.append(((ProjectTable) li.get(0)).getName());
					myprojects.append(",");
				}
			}
			return myprojects;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public String valuetodesc(String pkname, int value) {
		Session session = HibernateSessionFactory.getSession();
		String desc = "";
		String SQL = "from Tx_pklistmemo a where a.value=" + value
				+ " and a.plname=:plname";
		try {
			List query = session.createQuery(SQL).setString("plname", pkname).list();
			if (query == null || query.size() == 0)
				return "";
			Tx_pklistmemo pklist = (Tx_pklistmemo) query.get(0);
			desc = pklist.getDesc();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return desc;
	}

	@SuppressWarnings("unchecked")
	public int getlevel(int myid) {
		Session session = HibernateSessionFactory.getSession();
		int level = 0;
		String SQL = "from UserTable a where a.id=" + myid;
		try {
			List query = session.createQuery(SQL).list();
			if (query == null || query.size() == 0)
				return 0;
			UserTable mine = (UserTable) query.get(0);
			level = (mine.getAccessLevel()).shortValue();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return level;
	}

	/**
	 * Returns false unconditionally, as do getTxCode (null) and localBL below.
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
	 * When func_code is 009010, copies myid into user_table_id before the lookup. When func_code
	 * is 008020, returns false without a lookup. Otherwise it returns true if query fails and
	 * false if query succeeds.
	 */
	public boolean setDef(IUserContext uc) throws Exception {
		if (uc.getField("func_code").getValue().equals("009010")) {
			uc.getField("user_table_id").setValue(
					uc.getField("myid").getValue());
		}
		if (uc.getField("func_code").getValue().equals("008020"))
			return false;
		if (!this.query(uc))
			return true;
		return false;
	}

	/**
	 * Runs the operation named by "oper" and sets the message and next URL for each branch. An
	 * unrecognised oper does nothing, and the method returns true in every case.
	 */
	public boolean submit(IUserContext uc) throws Exception {
		String oper = uc.getField("oper").getValue();
		if (oper.equals("add")) {
			if (!this.add(uc)) {
				uc.showError("添加帐户失败,原因是已经含有该用户!");
			} else {
				uc.showError("添加帐户成功!");
				// 新增账户需要同步注册到工作流引擎
				Engine wfuser = Engine.getInstance();
				// Uses the id that add wrote into user_table_id. If Engine registration fails,
				// mydelete removes the new row, although the success message has already been set.
				if (!wfuser.addUserDefinition(Integer.parseInt(uc.getField(
						"user_table_id").getValue()),
						uc.getField("user_table_username").getValue(), Integer
								.parseInt(uc.getField(
										"user_table_access_level").getValue())))
					this.mydelete(uc);
			}
			// The add branch redirects whether the add succeeded or failed.
			uc.getZZPage().setUrl(
					"/servlet/ZZMain?func=txinit&func_code=008021");
		} else if (oper.equals("query")) {
			if (!this.query(uc))
				uc.showError("changed failed!");
		}
		// 更新帐户
		else if (oper.equals("update")) {
			if (!this.myupdate(uc)) {
				uc.showError("更新帐户失败,可能已存在该用户名!");
			} else {
				uc.showError("更新帐户成功!");
			}
			uc.getZZPage().setUrl(
					"/servlet/ZZMain?func=txinit&func_code=008022");
		} else if (oper.equals("delete")) {
			if (!this.mydelete(uc))
				uc.showError("删除帐户失败!");
			else {
				uc.showError("删除帐户成功!");
				// The delete branch redirects only after a successful delete; on failure the
				// current page stays.
				uc.getZZPage().setUrl(
						"/servlet/ZZMain?func=txinit&func_code=008020");
			}
		}
		// 根据id删除账户信息,多记录删除
		else if (oper.equals("allDelete")) {
			if (!this.allDelete(uc))
				uc.showError("删除选中帐户信息失败！！！");
			else {
				uc.showError("删除帐户信息成功!");
				// func_code is reset to 008020 before the redirect that follows a multi-record
				// delete.
				uc.getField("func_code").setValue("008020");
				uc.getZZPage().setUrl(
						"/servlet/ZZMain?func=txinit&sys_ifsave=no");
			}
		} else if (oper.equals("userupdate")) {
			if (!this.userupdate(uc))
				uc.showError("用户更新帐户失败!");
			else
				uc.showError("用户更新帐户成功!");
		}
		return true;
	}

}
