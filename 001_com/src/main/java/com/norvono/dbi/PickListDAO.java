/*
 * Reads pick-list values, project users and function groups, mostly from a per-project database.
 * Methods that take a project id call setDatabase to get a schema name and put it before the table
 * names in the SQL. Here project 0 maps to testcenter, and other ids go to UserInfoDAO. Some
 * methods take the JDBC connection from a Hibernate session and release it through closeSession;
 * others run Hibernate SQL queries that map rows to entities. Most failures are printed or logged,
 * and the method returns what it had gathered, an empty string or null.
 */
package com.norvono.dbi;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.Tx_pklist;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 功能描述：权限管理
 */
public class PickListDAO extends UserInfoDAO {
	Logger log = Logger.getLogger(PickListDAO.class);

	public PickListDAO() {
		super();
	}

	/** 项目 0 (旧缺陷页面，Bugmange.returnHashMap 所用) 的下拉值在中心库 testcenter */
	public String setDatabase(int projectId) {
		// Only project id 0 is overridden; every other id is resolved by the parent class.
		return projectId == 0 ? "testcenter" : super.setDatabase(projectId);
	}

	/**
	 * Alias kept for callers; it gives the same result as queryAdminUsers.
	 */
	public List<PickListItem> queryForAdminPLMemos(String fieldname) {
		return queryAdminUsers(fieldname);
	}

	/**
	 * Table names carry no schema prefix, so this reads the session's default database. Items for
	 * the given plname come back in tx_index order. On error the items read so far are returned.
	 */
	public List<PickListItem> queryAdminUsers(String fieldname) {
		List<PickListItem> rtn = new ArrayList<PickListItem>();

		StringBuffer sql = new StringBuffer();
		sql.append("select pm.* from tx_pklistmemo pm")
				.append(" where pm.plname=?")
				.append(" order by pm.tx_index");

		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, fieldname);

			rset = stmt.executeQuery();

			while (rset.next()) {
				PickListItem memo = new PickListItem();
				memo.setPlname(rset.getString("plname"));
				memo.setIndex(rset.getInt("tx_index"));
				memo.setValue(rset.getString("tx_value"));
				memo.setDesc(rset.getString("tx_desc"));
				memo.setDisplay(rset.getString("display"));
				memo.setPkid(rset.getInt("pk_id"));
				rtn.add(memo);
			}
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			return rtn;
		} finally {
			// In finally, so the result set, statement, connection and session are passed to
			// closeSession after either return.
			closeSession(rset, stmt, conn, session);
		}
	}

	public List<PickListItem> queryForProjectPLMemos(String fieldname,
			Integer projectId) {
		return queryProjectUsers(fieldname, projectId);
	}

	public List<PickListItem> queryProjectUsers(String fieldname,
			Integer projectId) {
		// The schema name is concatenated into the SQL text; only plname is bound as a parameter.
		String database = setDatabase(projectId);
		List<PickListItem> rtn = new ArrayList<PickListItem>();

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select pm.plname,pm.tx_index,pm.tx_value,pm.tx_desc,pm.display,pm.pk_id from ")
				.append(database).append(".tx_pklistmemo pm")
				.append(" where pm.plname=?")
				.append(" order by pm.tx_index");

		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, fieldname);

			rset = stmt.executeQuery();

			while (rset.next()) {
				// Only the user_table_access_level list drops the row whose tx_index is 7. Every
				// other pick list keeps all of its rows.
				if ("user_table_access_level".equals(fieldname)) {
					// 跳过 tx_index 为 7 的访问级别
					if (rset.getInt("tx_index") == 7) {
						continue;
					}
				}
				PickListItem memo = new PickListItem();
				memo.setPlname(rset.getString("plname"));
				memo.setIndex(rset.getInt("tx_index"));
				memo.setValue(rset.getString("tx_value"));
				memo.setDesc(rset.getString("tx_desc"));
				memo.setDisplay(rset.getString("display"));
				memo.setPkid(rset.getInt("pk_id"));
				rtn.add(memo);
			}
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			return rtn;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Joins tx_pklist to tx_pklistmemo on plname and filters by field name and project. The
	 * project id is appended into the SQL as a number, and each integer value becomes a string in
	 * the PickListItem.
	 */
	public List queryForPLMemos1(String fieldname, int projectId) {
		List rtn = new ArrayList();
		String database = setDatabase(projectId);

		StringBuffer sql = new StringBuffer();
		sql.append("select pm.* from ").append(database).append(".tx_pklist p,")
				.append(database).append(".tx_pklistmemo pm")
				.append(" where p.plname = pm.plname and p.fldname=?")
				.append(" and project_Id=").append(projectId)
				.append(" order by pm.tx_index");

		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			List qlist = session.createSQLQuery(sql.toString())
					.addEntity(Tx_pklistmemo.class).setString(0, fieldname).list();
			// An empty result skips this block and reaches the final return with an empty list.
			if (qlist.size() > 0) {
				for (int i = 0; i < qlist.size(); i++) {
					PickListItem memo = new PickListItem();
					Tx_pklistmemo txp = (Tx_pklistmemo) qlist.get(i);
					memo.setPlname(txp.getPlname());
					memo.setIndex(txp.getIndex());
					memo.setValue(Integer.toString(txp.getValue()));
					memo.setDesc(txp.getDesc());
					memo.setDisplay(txp.getDisplay());
					memo.setPkid(txp.getPkid());
					rtn.add(memo);
				}
				return rtn;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return rtn;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return rtn;
	}

	/**
	 * Returns the type of the first tx_pklist row for the field, trimmed. It returns "" when no
	 * row matches or the query fails.
	 */
	public String queryForPLType(String fieldname, Integer projectId) {
		String rtn = "";
		Session session = null;
		String database = setDatabase(projectId);
		try {
			session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			sql.append("select p.* from ").append(database)
					.append(".tx_pklist p where p.fldname=?");
			List qlist = session.createSQLQuery(sql.toString())
					.addEntity(Tx_pklist.class).setString(0, fieldname).list();
			if (qlist.size() > 0) {
				Tx_pklist tp = (Tx_pklist) qlist.get(0);
				rtn = tp.getType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return rtn.trim();
	}

	/**
	 * Static. It uses the session's default database and returns mapped Tx_pklist entities, or
	 * null when the query throws.
	 */
	public static List getUpFileList(String filedname) {
		String sql = "select p.* from tx_pklist p where p.fldname=?";
		Session session = HibernateSessionFactory.getSession();
		try {
			List list = session.createSQLQuery(sql)
					.addEntity(Tx_pklist.class).setString(0, filedname).list();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return null;
	}

	/**
	 * Builds "id:username;" pairs for users of the project named in the context field
	 * bug_table_project_id whose access_level equals roleid, ordered by id. For example, it could
	 * return "3:u1;7:u2;". A non-numeric project id makes parseInt throw before the try, so that
	 * error reaches the caller.
	 */
	public String getUserByRole(IUserContext uc, int roleid) {
		// 得到projectId
		Integer nProjectId = Integer.parseInt(uc.getField("bug_table_project_id").getValue());
		Session session = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = HibernateSessionFactory.getSession();
			String sql = "select u.* from user_table u "
					 + "inner join project_user_list_table pult on u.id = pult.user_id "
					 + "where pult.project_id = :projectId and u.access_level = :roleid "
					 + "order by u.id";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			query.setInteger("projectId", nProjectId);
			query.setInteger("roleid", roleid);
			List res = query.list();
			for(Object o : res) {
				UserTable o_ut = (UserTable)o;
				sb.append(o_ut.getId()).append(":").append(o_ut.getUsername()).append(";");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}

		return sb.toString();
	}
	
	/**
	 * Same "id:name;" format, built from the pk_id and fun_group_name of priority_table rows for
	 * this project and access level. It returns "" on no match or on error.
	 */
	public String getFungroupByRole(int roleid, int nProjectId) {
		Session session = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = HibernateSessionFactory.getSession();
			String sql = "select * from priority_table where project_id = :projectId and access_level = :roleid";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", PriorityTable.class);
			query.setInteger("projectId", nProjectId);
			query.setInteger("roleid", roleid);
			List res = query.list();
			for(Object o : res) {
				PriorityTable o_ut = (PriorityTable)o;
				sb.append(o_ut.getPkid()).append(":").append(o_ut.getFunGroupName()).append(";");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}

		return sb.toString();
	}
	
	/**
	 * Returns a list of single-key maps, each mapping a role description (tx_desc) to its
	 * non-default function groups. Rows are ordered by access_level, and a new map starts whenever
	 * the description differs from the previous row's. For example, rows (1,A,R1), (2,B,R1),
	 * (3,C,R2) give [{R1:[1,2]}, {R2:[3]}].
	 */
	public List getRoleFungroup(int nProjectId){
		String sql="";
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		List<Map> returnList= new ArrayList<Map>();
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			// Auto-commit is off, so a possible insert and the reads around it are committed
			// together by the single commit below.
			conn.setAutoCommit(false);
			sql="SELECT p.pk_id,p.fun_group_name,pm.tx_desc FROM priority_table p left join tx_pklistmemo pm on p.access_Level = pm.tx_index where plname = 'user_table_access_level' and p.project_id= ? and is_default=0 order by p.access_level";
			log.info(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, nProjectId);
			rset = pstmt.executeQuery();
			String role=null;
			Map map=null;
			List<PriorityTable> funList=null;
			while (rset.next()) {
				if(role!=null&&role.equals(rset.getString(3))){
					funList = (List<PriorityTable>)map.get(role);
				}else{
					map= new HashMap();
					funList = new ArrayList<PriorityTable>();
					map.put(rset.getString(3), funList);
					returnList.add(map);
				}
				PriorityTable o_ut = new PriorityTable();
				o_ut.setPkid(rset.getInt(1));
				o_ut.setFunGroupName(rset.getString(2));
				funList.add(o_ut);
				role=rset.getString(3);
			}
			// When the project has no non-default groups, the method falls back to its default
			// group (is_default=1) under a fixed label. If no default group exists, it first
			// creates one.
			if(returnList.size()==0){
				sql="SELECT p.pk_id,p.fun_group_name FROM priority_table p where p.project_id= ? and is_default=1";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, nProjectId);
				rset = pstmt.executeQuery();
				if(rset.next()){
					funList = new ArrayList<PriorityTable>();
					map= new HashMap();
					PriorityTable o_ut = new PriorityTable();
					o_ut.setPkid(rset.getInt(1));
					o_ut.setFunGroupName(rset.getString(2));
					funList.add(o_ut);
					map.put("默认项目经理权限", funList);
					returnList.add(map);
				}else{
					funList = new ArrayList<PriorityTable>();
					// Copies priority_field, remark and access_level from the row with pk_id 6
					// into a new row for this project under a fixed name. The select that follows
					// then reads it back through is_default=1.
					sql="insert into priority_table SELECT 0,?,priority_field,'默认项目经理',remark,access_level,1 FROM priority_table p where pk_id=6;";
					pstmt = conn.prepareStatement(sql);
					pstmt.setInt(1, nProjectId);
					pstmt.execute();
					sql="SELECT p.pk_id,p.fun_group_name FROM priority_table p where p.project_id= ? and is_default=1";
					pstmt = conn.prepareStatement(sql);
					pstmt.setInt(1, nProjectId);
					rset = pstmt.executeQuery();
					if(rset.next()){
						map= new HashMap();
						PriorityTable o_ut = new PriorityTable();
						o_ut.setPkid(rset.getInt(1));
						o_ut.setFunGroupName(rset.getString(2));
						funList.add(o_ut);
						map.put("默认项目经理权限", funList);
						returnList.add(map);
					}
				}
			}
			conn.commit();
		} catch (Exception ex) {
			// The exception is only logged, without commit, and whatever the list held by then is
			// returned.
			log.info(ex.getMessage());
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnList;
	}
	
	/**
	 * Returns the first user with this id, or null when there is none or the query fails.
	 */
	public UserTable getUserTableById(int id) {
		Session session = null;
		UserTable user = null;
		try {
			session = HibernateSessionFactory.getSession();
			String sql = "select u.* from user_table u where u.id=:id";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			query.setInteger("id", id);
			List res = query.list();
			if (res != null && res.size() > 0) {
				user = (UserTable) res.get(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return user;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return user;
	}
	
	/**
	 * Static. It lists the members of a project with id, username and access-level description,
	 * always from the testcenter schema.
	 */
	public static List<Map<String, Object>> getUserInfoListByProjectId(int projectId){
		List<Map<String, Object>> list=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		Session session=null;
		Connection conn=null;
		try {
			// An id of -1 is treated as project 0, so -1 and 0 return the same members.
			projectId=projectId==-1?0:projectId;
			session = HibernateSessionFactory.getSession();
			conn=session.connection();

			pstmt = conn.prepareStatement("SELECT user_id userid,username,tx_desc accesslevel FROM testcenter.project_user_list_table pult left join testcenter.User_table ut on pult.user_id = ut.id "
					+ " left join testcenter.tx_pklistmemo pm on ut.access_level = pm.tx_index "
					+ " where pult.project_id = ? and pm.plname = 'user_table_access_level'");
			pstmt.setInt(1, projectId);
			rs= pstmt.executeQuery();
			Map<String, Object> tmpMap= null;
			while (rs.next())
			{
				// The list is created only when the first row arrives, so a project with no
				// matching members gives null, not an empty list.
				if(list==null){
					list = new ArrayList<Map<String, Object>>();
				}
				tmpMap= new HashMap<String, Object>();
				tmpMap.put("userid", rs.getInt(1));
				tmpMap.put("username", rs.getString(2));
				tmpMap.put("accesslevel", rs.getString(3));
				list.add(tmpMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (rs!=null)
				{
					rs.close();
				}
				if (pstmt!=null)
				{
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(session!=null)
			{
				session.close();
			}
		}
		return list;
	}
}
