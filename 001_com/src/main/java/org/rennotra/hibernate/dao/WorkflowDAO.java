/*
 * Manages workflow definitions kept in per-project databases whose names come from
 * getDatabase(projectId), mixing Hibernate session calls with JDBC on either a caller-supplied
 * connection or one taken from a session. The JDBC inserts and lookups qualify table names with
 * the project database, while the JDBC deletes use unqualified names and so act on the
 * connection's current database. Caught errors are printed and turned into false, null or empty
 * results.
 */
package org.rennotra.hibernate.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;
import org.rennotra.hibernate.mapping.Status;
import org.rennotra.hibernate.mapping.Workflow;

public class WorkflowDAO extends BaseDAO implements IWorkflowDAO {

	public WorkflowDAO() {

	}


	
	public boolean addWorkflow(Workflow workflow,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// Values are bound by position, so the Workflow table's columns must be id, name and
			// template id in that order.
			String sql = "insert into "+getDatabase(projectId.intValue())+".Workflow values (?,?,?)";
			 pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflow.getWorkflowid());
			pstmt.setString(2, workflow.getName());
			pstmt.setInt(3, workflow.getTempleteid());
			pstmt.execute();
		} catch (SQLException he) {
			he.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	public boolean addWorkflowSet(Workflow[] workflows, int cache,Integer projectId) {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			session = getSession();
			// This connection comes from the session, not the caller, which is why the finally
			// block closes the statement and the connection itself before releasing the session.
			conn = session.connection();
			pstmt = conn.prepareStatement("insert into "+getDatabase(projectId.intValue())+".workflow(workflowid,name) values(?,?)");
			for (int i = 0; i < workflows.length; i++) {
				pstmt.setInt(1, workflows[i].getWorkflowid());
				pstmt.setString(2, workflows[i].getName());
				pstmt.addBatch();
				// Flushes at each multiple of cache after zero; e.g. cache 2 over 5 workflows
				// sends rows 0-2 at i=2 and rows 3-4 at i=4, then an empty final batch. Only id
				// and name are inserted.
				if (i > 0 && i % cache == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			// true is returned only after the last batch succeeds; every caught exception falls
			// through to return false after cleanup.
			return true;
		} catch (HibernateException he) {
			he.printStackTrace();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if(pstmt != null){
					pstmt.close();
				}
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(session);
		}
		return false;
	}


	public boolean deleteWorkflow(Serializable identifier) {
		Session session = null;
		try {
			session = getSession();
			// A transient Workflow carrying only the id lets Hibernate delete by primary key; a
			// non-Integer identifier throws ClassCastException, which is not caught.
			Workflow workflowtodelete = new Workflow();
			workflowtodelete.setWorkflowid((Integer) identifier);
			session.delete(workflowtodelete);
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	public boolean deleteWorkflowSet(Serializable[] identifiers, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from workflow where workflowid = ?");
			for (int i = 0; i < identifiers.length; i++) {
				// Every id joins one batch, sent by the single executeBatch below.
				pstmt.setInt(1, (Integer) identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	public boolean deleteWorkflowItems(Integer workflowId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// Statements run in list order: rows hanging off activities, routes and statuses are
			// found by joining to those parent rows, so they must be deleted before the parents,
			// and the workflow row goes last. Each uses the "delete alias from t1, t2 where" form
			// with one id parameter.
			ArrayList<String> sql_list = new ArrayList<String>();

			//delete attribute tables
			String sql = "delete at from acttransitionto at,activity a where at.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete rt from rttransitionto rt,route r where rt.routeid = r.routeid and r.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete at from attachment at,activity a where at.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete h from history h,activity a where h.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			//delete previous activity tables
			sql = "delete ap from actpriviousactivity ap,activity a where ap.srcactivityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete ap from actpriviousactivity ap,activity a where ap.taractivityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete ns from nextstatus ns,activity a where ns.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			// nextstatus rows are removed both by owning activity and by target status, so links
			// into this workflow's statuses are removed too.
			sql = "delete ns from nextstatus ns,status s where ns.nextstatusid = s.statusid and s.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete rta from rtpriviousactivity rta,activity a where rta.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete rta from rtpriviousactivity rta,route r where rta.routeid = r.routeid and r.workflowid = ?";
			sql_list.add(sql);
			
			//delete main tables
			sql = "delete a from activity a where a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete r from route r where r.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete s from status s where s.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete a from appdata a where a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete w from workflow w where w.workflowid = ?";
			sql_list.add(sql);
			
			for(String sql_statement:sql_list){
				// Each statement is prepared and run separately with the same workflowId; an
				// SQLException stops the loop at that statement and the method returns false.
				pstmt = conn.prepareStatement(sql_statement);
				pstmt.setInt(1, workflowId);
				pstmt.executeUpdate();
			}
			return true;
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	public Workflow getWorkflowById(Serializable identifier) {
		Session session = null;
		try {
			session = getSession();
			// session.get returns null when no row has this id.
			Workflow workflow = (Workflow) session.get(Workflow.class,
					identifier);
			return workflow;
		} catch (HibernateException he) {
			he.printStackTrace();
		} finally {
			closeSession(session);
		}
		return null;
	}
	
	public Workflow getWorkflowById(Integer workflowId,Integer projectId,Connection conn) {
		ResultSet rset = null;
		Statement pstmt = null;
		Workflow workflow = null;
		try {
			pstmt = conn.createStatement();
			String sql = "select * from "+getDatabase(projectId.intValue())+".workflow where workflowid = "+workflowId;
			rset = pstmt.executeQuery(sql);
			if(rset.next()){
				workflow = new Workflow();
				// Columns are read by position, 1 as the id and 3 as the template id; the name in
				// column 2 is not copied. No row or an SQLException leaves the result null.
				workflow.setWorkflowid(rset.getInt(1));
				workflow.setTempleteid(rset.getInt(3));
			}
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return workflow;
	}

	public boolean updateWorkflow(Workflow workflow) {
		Session session = null;
		try {
			session = getSession();
			session.update(workflow);
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	public List getAllWorkflow() {
		Session session = null;
		try {
			session = getSession();
			Query query = session.createQuery("from Workflow w");
			// The HQL has no filter, so every mapped Workflow is returned.
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		} finally {
			closeSession(session);
		}
		return Collections.emptyList();
	}

	public Map<Integer, Set<Status>> getALLNextstatusMap(Integer workflowId,Integer projectId,Connection conn) {
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			Map<Integer, Set<Status>> rtn = new HashMap<Integer, Set<Status>>();
			StringBuffer sql = new StringBuffer(); 
			sql.append("select a.id activityid,s.id statusid from ");
			sql.append(getDatabase(projectId.intValue()) + ".nextstatus n");
			sql.append(" left join ");
			sql.append(getDatabase(projectId.intValue()) + ".activity a on n.activityid = a.activityid ");
			sql.append(" inner join ");
			sql.append(getDatabase(projectId.intValue()) + ".status s on n.nextstatusid = s.statusid");
			// Filtering on a.workflowid drops rows whose activity is missing, so the left join
			// acts like an inner join here.
			sql.append(" where a.workflowid = ").append(workflowId);
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				// Keys come from the activity's id column, aliased activityid, and each Status
				// holds only its id; e.g. rows (5,10), (5,11), (7,10) give 5 -> {10, 11} and 7 ->
				// {10}.
				Integer id = rset.getInt("activityid");
				Status nextstatus = new Status();
				nextstatus.setId(rset.getInt("statusid"));
				if(rtn.containsKey(id)){
					Set<Status> nextstatusSet = rtn.get(id);
					nextstatusSet.add(nextstatus);
				}else{
					Set<Status> nextstatusSet = new HashSet<Status>(0);
					nextstatusSet.add(nextstatus);
					rtn.put(id, nextstatusSet);
				}
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			closeSession(rset, stmt, null, null);
		}
		// On SQLException an empty immutable map is returned in place of any partly filled one.
		return Collections.emptyMap();
	}
}
