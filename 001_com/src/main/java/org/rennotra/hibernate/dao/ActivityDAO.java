/*
 * Reads and writes Activity rows, mixing a Hibernate session from BaseDAO with plain JDBC on a
 * Connection the caller owns. JDBC methods address the table as getDatabase(projectId) +
 * ".activity", so one connection reaches each project's schema; Hibernate methods use the mapped
 * entity. The ref lookups select by userref with userreftype 0 for the RefUser methods and 1 for
 * the RefActivity ones, and by ispassed. Errors are printed and turned into false, null or empty
 * results rather than thrown.
 */
package org.rennotra.hibernate.dao;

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

public class ActivityDAO extends BaseDAO implements IActivityDAO {

	/**
	 * Saves through the session and flushes at once so the INSERT is sent before returning; a
	 * HibernateException is only printed.
	 */
	public void addActivity(Activity activity, Connection conn) {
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
	 * Sends the batch whenever i is a nonzero multiple of cache: with cache 3 and 8 rows, the send
	 * at i = 3 carries rows 0 to 3, the one at i = 6 rows 4 to 6, and the final executeBatch row
	 * 7. A null userref or userreftype is written as SQL NULL, but ispassed and the workflow must
	 * be set. A zero cache throws ArithmeticException at i = 1. On SQLException it returns false;
	 * batches already sent are not undone here.
	 */
	public boolean addActivitySet(Activity[] activities, int cache, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into " + getDatabase(projectId) + ".activity(id,"
			+ "name,status,userref,userreftype,ispassed,workflowid) values"
			+ "(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < activities.length; i++) {
				
				pstmt.setInt(1, activities[i].getId());
				pstmt.setString(2, activities[i].getName());
				pstmt.setInt(3, activities[i].getStatus());
				if(activities[i].getUserref() == null){
					pstmt.setNull(4, Types.INTEGER);
				}
				else {
					pstmt.setInt(4, activities[i].getUserref());
				}
				
				if(activities[i].getUserreftype() == null){
					pstmt.setNull(5, Types.BIT);
				}
				else{
					pstmt.setByte(5, activities[i].getUserreftype());
				}
				pstmt.setByte(6, activities[i].getIspassed());
				pstmt.setInt(7, activities[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();

				// send the batch every 'cache' rows
				if (i > 0 && i % cache == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes by handing the session a new Activity carrying only the activityid; identifier must
	 * be an Integer or the uncaught cast fails. No flush is called, so the DELETE goes out when
	 * the session next flushes.
	 */
	public boolean deleteActivity(Serializable identifier, Connection conn) {
		Session session = null;
		try {
			session = this.getSession();
			Activity activitytodelete=new Activity();
			activitytodelete.setActivityid((Integer) identifier);
			session.delete(activitytodelete);
			return true;
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends every delete in one batch, with the table name unqualified, so it acts on the
	 * connection's default schema rather than a project schema.
	 */
	public boolean deleteActivitySet(Serializable[] identifiers, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from activity where activityid = ?");
			for (int i = 0; i < identifiers.length; i++) {
				pstmt.setInt(1, (Integer) identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}

	}

	/**
	 * Session.get gives null when no row has that key, the same value returned after a
	 * HibernateException.
	 */
	public Activity getActivityByActivityId(Serializable identifier, Connection conn) {
		Session session = null;
		try {
			session = getSession();
			Activity activity = (Activity) session.get(
					"org.rennotra.hibernate.mapping.Activity",
					identifier);
			return activity;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads columns by position, so it relies on the order activityid, id, name, status, userref,
	 * userreftype, ispassed, workflowid. With no matching row it returns a blank Activity; null
	 * means an SQLException. A SQL NULL userref comes back as 0.
	 */
	public Activity getActivityByIdAndWorkflowId(Integer id,
			Integer workflowId, Integer projectId, Connection conn) {
		Statement stmt = null;
		ResultSet rset = null;
		Activity activity = new Activity();
		try {
			stmt = conn.createStatement();
			String sql = "select * from " + getDatabase(projectId)
			+ ".activity where id = " + id + 
			" and workflowid = " + workflowId;
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				activity.setActivityid(rset.getInt(1));
				activity.setId(rset.getInt(2));
				activity.setName(rset.getString(3));
				activity.setStatus(rset.getInt(4));
				activity.setUserref(rset.getInt(5));
				activity.setUserreftype(rset.getByte(6));
				activity.setIspassed(rset.getByte(7));
				activity.setWorkflowid(rset.getInt(8));
			}
			return activity;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeSession(rset, stmt, null, null);
		}

	}
    
	/**
	 * An empty array returns the shared empty list before any query. The ids are written into the
	 * HQL text: {3, 7, 9} gives "a.userref in (3,7,9)". Unlike the methods below, it does not
	 * filter by ispassed or workflow.
	 */
	public List getActivityByRefUser(Integer[] refUserIds) {
		Session session = null;
		try {
			session = getSession();
			if(refUserIds.length == 0){
				return Collections.EMPTY_LIST;
			}
			String hql = "from Activity a where a.userreftype=0 and a.userref in (" + refUserIds[0];
			for(int i = 1; i < refUserIds.length; i ++){
				hql += "," + refUserIds[i];
			}
			hql += ")";
			Query query = session.createQuery(hql);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}
	}
	/**
	 * Same inlined IN list, limited to ispassed = 1 and the workflow bound as a named parameter;
	 * the fetch join loads each workflow in the same query. workflowId must be non-null, since
	 * setInteger takes an int.
	 */
	public List getPassedActivityByRefUser(Integer[] refUserIds,Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refUserIds.length == 0){
				return Collections.EMPTY_LIST;
			}
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=0 and a.userref in (" + refUserIds[0];
			for(int i = 1; i < refUserIds.length; i ++){
				hql += "," + refUserIds[i];
			}
			hql += ")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}
	}
    
	/**
	 * As getPassedActivityByRefUser but with userreftype 1, so the ids are matched as activity
	 * references.
	 */
	public List getPassedActivityByRefActivity(Integer[] refActivityIds,Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refActivityIds.length == 0){
				return Collections.EMPTY_LIST;
			}
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=1 and a.userref in (" + refActivityIds[0];
			for(int i = 1; i < refActivityIds.length; i ++){
				hql += "," + refActivityIds[i];
			}
			hql += ")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}
	}
    
	/**
	 * Counterpart of getPassedActivityByRefUser for ispassed = 0.
	 */
	public List getNotPassedActivityByRefUser(Integer[] refUserIds,Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refUserIds.length == 0){
				return Collections.EMPTY_LIST;
			}
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=0 and a.userref in (" + refUserIds[0];
			for(int i = 1; i < refUserIds.length; i ++){
				hql += "," + refUserIds[i];
			}
			hql += ")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}
	}
	/**
	 * ispassed = 0 with userreftype 1, built like the other ref queries.
	 */
	public List getNotPassedActivityByRefActivity(Integer[] refActivityIds,Integer workflowId,Integer projectId) {
		Session session = null;
		try {
			session = getSession();
			if(refActivityIds.length == 0){
				return Collections.EMPTY_LIST;
			}
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=1 and a.userref in (" + refActivityIds[0];
			for(int i = 1; i < refActivityIds.length; i ++){
				hql += "," + refActivityIds[i];
			}
			hql += ")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}
	}
	/**
	 * Matches the row by id and workflowid, not activityid. userreftype and ispassed are unboxed,
	 * so both must be non-null. Returns true whenever no SQLException occurs, even if no row
	 * matched.
	 */
	public boolean updateActivity(Activity activity,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + getDatabase(projectId) + ".activity set "
			+ " userref=?, userreftype=?,ispassed=? where id=? and workflowid=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setObject(1, activity.getUserref());
			pstmt.setByte(2, activity.getUserreftype());
			pstmt.setByte(3, activity.getIspassed());
			pstmt.setInt(4, activity.getId());
			pstmt.setInt(5, activity.getWorkflowid());
			pstmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	/**
	 * Resets the row to no reference and not passed; activityId binds to the id column, paired
	 * with workflowid as in updateActivity. Failures are only printed.
	 */
	public void clearIsPassed(Integer activityId,Integer workflowId,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + getDatabase(projectId) + ".activity set "
			+ "userref=null, userreftype=0, ispassed=0 ";
			sql += "where id=? and workflowid=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, activityId);
			pstmt.setInt(2, workflowId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Maps each row by column name; status is not read and a SQL NULL userref becomes 0. After an
	 * exception mid-read, the rows collected so far are still returned.
	 */
	public List getActivityByWorkflowId(Integer workflowId, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Activity> list = new ArrayList<Activity>();
		try {
			String sql = "select * from "+ getDatabase(projectId) + ".Activity where workflowId = ?";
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
		} catch (HibernateException he) {
			he.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}
	/**
	 * Keys each Activity by its id column, so a repeated id keeps the row read last. On
	 * SQLException the result is an immutable empty map.
	 */
	public Map<Integer,Activity> getActivityMapByWorkflowId(Integer workflowId,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select * from "+ getDatabase(projectId) + ".Activity where workflowId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer,Activity> rtn = new HashMap<Integer, Activity>();
			while(rset.next()){
				Activity activity = new Activity();
				activity.setActivityid(rset.getInt("activityid"));
				activity.setId(rset.getInt("id"));
				activity.setName(rset.getString("name"));
				activity.setUserref(rset.getInt("userref"));
				activity.setUserreftype(rset.getByte("userreftype"));
				activity.setIspassed(rset.getByte("ispassed"));
				activity.setWorkflowid(rset.getInt("workflowid"));
				rtn.put(activity.getId(),activity);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return Collections.emptyMap();
	}
	/**
	 * Configures Hibernate from WebContent/WEB-INF/workflow_hiber.cfg.xml under the working
	 * directory, if that file exists, then builds one DAO.
	 */
	public static void main(String[] args){
		String path = System.getProperty("user.dir");
		File configFile = new File(path+File.separator+"WebContent/WEB-INF/workflow_hiber.cfg.xml");
		if(configFile.exists()){
			HibernateUtil.configure(configFile);
		    new ActivityDAO();
		}
	}
}
