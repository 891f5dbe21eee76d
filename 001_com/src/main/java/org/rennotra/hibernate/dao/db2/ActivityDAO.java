/*
 * Reads and writes activity rows for the DB2 path along two routes. The first is a Hibernate
 * session from getSession, used for single saves, deletes, loads and HQL lookups. The second is
 * raw JDBC on a Connection the caller supplies, used for batch inserts, updates and
 * workflow-scoped reads; most of these prefix the table with the schema returned by
 * getDatabase(projectId). In the queries, each activity row carries userref, whose meaning depends
 * on userreftype (0 with user ids, 1 with activity ids), plus an ispassed flag of 0 or 1. Failures
 * are printed and turned into false, null or an empty collection rather than thrown, and JDBC
 * statements and result sets are handed to closeSession in finally blocks.
 */
package org.rennotra.hibernate.dao.db2;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.mapping.Activity;
import org.rennotra.hibernate.session.HibernateUtil;

public class ActivityDAO extends BaseDAO implements IActivityDAO{

	/**
	 * Saves through the Hibernate session and flushes at once so the insert is sent immediately; a
	 * HibernateException is only printed, so the caller gets no sign of failure.
	 */
	public void addActivity(Activity activity,Connection conn){
        Session session = null;
        try {
            session = getSession();
            session.save(activity);
            session.flush();
        } catch (HibernateException he) {
			he.printStackTrace();
        } 
    }
	
	/**
	 * Inserts every element in one prepared statement, sending a batch whenever the index is a
	 * positive multiple of cache. For example, with cache 100 and 250 activities, batches go at
	 * i=100 (101 rows) and i=200 (100 rows), and the final executeBatch sends the last 49.
	 */
	public boolean addActivitySet(Activity[] activities,int cache,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try {
			String sql = new StringBuilder("insert into ").append(getDatabase(projectId)).append(".activity(id,")
					.append("name,status,userref,userreftype,ispassed,workflowid) values").append("(?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < activities.length; i++) {
				pstmt.setInt(1, activities[i].getId());
				pstmt.setString(2, activities[i].getName());
				pstmt.setInt(3, activities[i].getStatus());
				// Null userref or userreftype become SQL NULL; unboxing a null here would throw
				// NullPointerException.
				if(activities[i].getUserref() == null){
					pstmt.setNull(4, Types.INTEGER);
				}else{
					pstmt.setInt(4, activities[i].getUserref());
				}
				if(activities[i].getUserreftype() == null){
					pstmt.setNull(5, Types.BIT);
				}else{
					pstmt.setByte(5, activities[i].getUserreftype());
				}
				pstmt.setByte(6, activities[i].getIspassed());
				// Requires getWorkflow() to be non-null; its id fills the workflowid column.
				pstmt.setInt(7, activities[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				// The i>0 test runs first, so cache is not used for index 0. From index 1 on, a
				// cache of 0 makes % throw ArithmeticException, which the SQLException catch does
				// not handle.
				if(i>0&&i%cache==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		}finally{
			try {
				if(pstmt != null){
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes by the surrogate activityid: it builds a transient Activity holding only that key
	 * and hands it to session.delete. No flush follows, unlike addActivity. A non-Integer
	 * identifier throws ClassCastException, which is not caught.
	 */
	public boolean deleteActivity(Serializable identifier,Connection conn){
		 Session session = null;
	      try {
	            session = getSession();
	            Activity activitytodelete = new Activity();
	            activitytodelete.setActivityid((Integer)identifier);
	            session.delete(activitytodelete);
	            return true;
	        } catch (HibernateException he) {
	            he.printStackTrace();
	        }
	        return false;
	}
	
	public boolean deleteActivitySet(Serializable[] identifiers,Connection conn){
		PreparedStatement pstmt = null;
		try {
			// This statement matches rows on activityid, not on id and workflowid, and names the
			// table without the schema prefix used elsewhere.
			String sql = "delete from activity where activityid = ?";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < identifiers.length; i++) {
				pstmt.setInt(1, (Integer)identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(null, pstmt, null, null);
		}
	    return false;
	}
	
	/**
	 * Loads by entity name and primary key; Hibernate's get returns null when no row has that key.
	 */
	public Activity getActivityByActivityId(Serializable identifier,Connection conn){
		 Session session = null;
	      try {
	            session = getSession();
	            Activity activity = (Activity) session.get("org.rennotra.hibernate.mapping.Activity", identifier);
	            return activity;
	        } catch (HibernateException he) {
	            he.printStackTrace();
	        } 
	        return null;
	 }
	
	@Override
	public Activity getActivityByIdAndWorkflowId(Integer id, Integer workflowId,Integer projectId,Connection conn) {
		 Statement stmt = null;
	     ResultSet rset = null;
	     Activity activity = new Activity();
	     try {
			 stmt = conn.createStatement();
			 // id and workflowId are concatenated into the SQL text as numbers; a null argument
			 // appears as the word null in the query.
			 String sql = new StringBuilder("select * from ").append(getDatabase(projectId)).append(".activity where id").
					 append(" = ").append(id).append(" and workflowid = ").append(workflowId).toString();
			 rset = stmt.executeQuery(sql);
			 if(rset.next()){
				 activity.setActivityid(rset.getInt(1));
				 activity.setId(rset.getInt(2));
				 activity.setName(rset.getString(3));
				 activity.setStatus(rset.getInt(4));
				 // getInt and getByte return 0 for SQL NULL, so a null userref or userreftype
				 // reads back as 0.
				 activity.setUserref(rset.getInt(5));
				 activity.setUserreftype(rset.getByte(6));
				 activity.setIspassed(rset.getByte(7));
				 activity.setWorkflowid(rset.getInt(8));
			 }
			 return activity;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			closeSession(rset, stmt, null, null);
		}
		 return null;
	}


	
	/**
	 * Finds user-referenced activities (userreftype 0) across all workflows. An empty array
	 * returns an empty list without querying. Otherwise the ids are joined into an IN clause, so
	 * {3, 7} gives "a.userref in (3,7)".
	 */
	public List getActivityByRefUser(Integer[] refUserIds){
		Session session = null;
	      try {
	            session = getSession();
	            if(refUserIds.length == 0){
	            	return Collections.EMPTY_LIST;
	            }else{
	            	String hql = new StringBuilder("from Activity a where a.userreftype=0 and a.userref in (")
	            		.append(refUserIds[0]).toString();
	            	for(int i=1; i<refUserIds.length; i++){
	            		hql = new StringBuilder(hql).append(",").append(refUserIds[i]).toString();
	            	}
	            	hql = new StringBuilder(hql).append(")").toString();
	            	Query query = session.createQuery(hql);
	            	List rtn = query.list();
	            	return rtn;
	            }
	        } catch (HibernateException he) {
	            he.printStackTrace();
	        }
	        return Collections.EMPTY_LIST;
	}

	@Override
	public List getPassedActivityByRefUser(Integer[] refUserIds,Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refUserIds.length == 0){
				return Collections.EMPTY_LIST;
			}else {
				String hql = new StringBuilder("from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=0 and a.userref in (")
				.append(refUserIds[0]).toString();
				for(int i=1; i<refUserIds.length; i++){
					hql = new StringBuilder(hql).append(",").append(refUserIds[i]).toString();
				}	
				hql = new StringBuilder(hql).append(")").toString();
				hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
				Query query = session.createQuery(hql);
				query.setInteger("workflowId",workflowId);
				List rtn = query.list();
				return rtn;
			}
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public List getPassedActivityByRefActivity(Integer[] refActivityIds,Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refActivityIds.length == 0){
				return Collections.EMPTY_LIST;
			}else {
				String hql = new StringBuilder("from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=1 and a.userref in (")
				.append(refActivityIds[0]).toString();
				for(int i=1; i<refActivityIds.length; i++){
					hql = new StringBuilder(hql).append(",").append(refActivityIds[i]).toString();
				}
				hql = new StringBuilder(hql).append(")").toString();
				hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
				Query query = session.createQuery(hql);
				query.setInteger("workflowId",workflowId);
				List rtn = query.list();
				return rtn;
			}
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public List getNotPassedActivityByRefUser(Integer[] refUserIds,Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refUserIds.length == 0){
				return Collections.EMPTY_LIST;
			}else{
				String hql = new StringBuilder("from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=0 and a.userref in (")
				.append(refUserIds[0]).toString();
				for(int i=1; i<refUserIds.length; i++){
					hql = new StringBuilder(hql).append(",").append(refUserIds[i]).toString();
				}	
				hql = new StringBuilder(hql).append(")").toString();
				hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
				Query query = session.createQuery(hql);
				query.setInteger("workflowId",workflowId);
				List rtn = query.list();
				return rtn;
			}
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public List getNotPassedActivityByRefActivity(Integer[] refActivityIds,
			Integer workflowId,Integer projectId) {
		Session session = null;
		try {
			session = getSession();
			if(refActivityIds.length == 0){
				return Collections.EMPTY_LIST;
			}else{
				String hql = new StringBuilder("from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=1 and a.userref in (")
				.append(refActivityIds[0]).toString();
				for(int i=1; i<refActivityIds.length; i++){
					hql = new StringBuilder(hql).append(",").append(refActivityIds[i]).toString();
				}
				hql = new StringBuilder(hql).append(")").toString();
				hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
				Query query = session.createQuery(hql);
				query.setInteger("workflowId",workflowId);
				List rtn = query.list();
				return rtn;
			}
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Updates the assignment and passed flag of the row found by id and workflowid. Getting the
	 * value of a null userref or userreftype throws NullPointerException, which is not caught. The
	 * method returns true unless a SQLException occurs.
	 */
	public boolean updateActivity(Activity activity,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try {
			String sql = new StringBuilder("update ").append(getDatabase(projectId)).append(".activity set ").
				append(" userref=?, userreftype=?,ispassed=? where id=? and workflowid=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, activity.getUserref());
			pstmt.setByte(2, activity.getUserreftype());
			pstmt.setByte(3, activity.getIspassed());
			pstmt.setInt(4, activity.getId());
			pstmt.setInt(5,	 activity.getWorkflowid());
			pstmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally {
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	@Override
	public void clearIsPassed(Integer activityId,Integer workflowId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			String sql = new StringBuilder("update ").append(getDatabase(projectId)).append(".activity set").
				append(" userref=0, userreftype='0', ispassed='0' ").toString();
			 sql = new StringBuilder(sql).append("where id=? and workflowid=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, activityId);
			pstmt.setInt(2, workflowId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			closeSession(null, pstmt, null, null);
		}
	}

	@Override
	public List getActivityByWorkflowId(Integer workflowId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Activity> list = new ArrayList<Activity>();
		try {
			String sql = new StringBuilder("select * from ").append(getDatabase(projectId)).append(".Activity where workflowId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				Activity activity = new Activity();
				activity.setActivityid(rset.getInt("activityid"));
				activity.setId(rset.getInt("id"));
				activity.setName(rset.getString("name"));
				activity.setUserref(rset.getInt("userref"));
				activity.setUserreftype(rset.getByte("userreftype"));
				activity.setIspassed(rset.getByte("ispassed"));
				activity.setWorkflowid(rset.getInt("workflowid"));
				list.add(activity);
			}
			return list;
		} catch (HibernateException he) {
			he.printStackTrace();
		}catch (SQLException e) {
			e.printStackTrace();
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/**
	 * Same query as getActivityByWorkflowId, but keyed by id within the workflow. If two rows
	 * share an id, the later one replaces the earlier. On a SQLException it returns the shared
	 * immutable empty map.
	 */
	@Override
	public Map<Integer, Activity> getActivityMapByWorkflowId(
			Integer workflowId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder("select * from ").append(getDatabase(projectId)).append(".Activity where workflowId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer, Activity> rtn = new HashMap<Integer, Activity>();
			while(rset.next()){
				Activity activity = new Activity();
				activity.setActivityid(rset.getInt("activityid"));
				activity.setId(rset.getInt("id"));
				activity.setName(rset.getString("name"));
				activity.setUserref(rset.getInt("userref"));
				activity.setUserreftype(rset.getByte("userreftype"));
				activity.setIspassed(rset.getByte("ispassed"));
				activity.setWorkflowid(rset.getInt("workflowid"));
				rtn.put(activity.getId(), activity);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return Collections.EMPTY_MAP;
	}

	/**
	 * Loads the Hibernate configuration from WebContent/WEB-INF under the working directory and,
	 * only if that file exists, constructs an ActivityDAO.
	 */
	public static void main(String[] args) {
		String path = System.getProperty("user.dir");
		File configFile = new File(path+File.separator+"WebContent/WEB-INF/workflow_hiber.cfg.xml");
		if(configFile.exists()){
			HibernateUtil.configure(configFile);
			new ActivityDAO();
		}
	}

}
