/*
 * Creates, reads and deletes workflows and the rows that hang off them, such as activities, routes
 * and statuses. Methods that take a Connection run JDBC on it and leave it open for the caller.
 * The others open a Hibernate session through getSession and pass it to closeSession at the end.
 * addWorkflowSet takes its connection from its own session and closes that connection itself.
 * Per-project tables are reached through the schema name from getDatabase, while some statements
 * use unqualified names that rely on the connection's default schema.
 */
package org.rennotra.hibernate.dao.db2;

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

	public boolean addWorkflow(Workflow workflow, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try{
			// The insert lists no columns, so it depends on the table having exactly three columns
			// in the order workflowid, name, templeteid.
			String sql = "insert into " + getDatabase(projectId) + ".Workflow values (?,?,?)";
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflow.getWorkflowid());
			pstmt.setString(2, workflow.getName());
			pstmt.setInt(3, workflow.getTempleteid());
			pstmt.execute();
		}catch(SQLException he){
			he.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	public boolean addWorkflowSet(Workflow[] workflows, int cache, Integer projectId) {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
        try
        {
            session = getSession();
            // This connection comes from the method's own session. It is closed in the finally
            // block before the session is passed to closeSession.
            conn = session.connection();
            pstmt = conn.prepareStatement("insert into " + getDatabase(projectId) + ".workflow(workflowid,name) values(?,?)");

            for(int i=0;i<workflows.length;i++){
            	pstmt.setInt(1, workflows[i].getWorkflowid());
            	pstmt.setString(2, workflows[i].getName());
                pstmt.addBatch();
                // With cache 10, the first flush sends rows 0 to 10 and each later flush sends 10.
                // A zero cache throws ArithmeticException out of the method.
                if(i>0 && i%cache==0){
                     pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
            return true;
        }
        catch(HibernateException he){
        	he.printStackTrace();
        	return false;
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace();
            return false;
        }
        finally
        {
        	try {
				if(pstmt!=null)
					pstmt.close();
				if(conn!=null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(session);
        }
	}

	public boolean deleteWorkflow(Serializable identifier) {
		Session session = null;
		try{
			session =getSession();
			// Deletes through a new Workflow that carries only the id. The identifier must be an
			// Integer, or the cast throws ClassCastException. No flush or commit is issued here.
			Workflow workflowtodelete = new Workflow();
			workflowtodelete.setWorkflowid((Integer)identifier);
			session.delete(workflowtodelete);
		}
		catch(HibernateException he){
			he.printStackTrace();
			return false;
		}
		finally{
			closeSession(session);
		}
		return true;
	}

	public boolean deleteWorkflowSet(Serializable[] identifiers, Connection conn) {
		PreparedStatement pstmt = null;
        try
        {
            // Every id goes into a single batch with no intermediate flush, against the
            // unqualified workflow table. Each identifier must be an Integer.
            pstmt = conn.prepareStatement("delete from workflow where workflowid = ?");

            for(int i=0;i<identifiers.length;i++){
            	pstmt.setInt(1, (Integer) identifiers[i]);
            	pstmt.addBatch();
            }
            pstmt.executeBatch();
            return true;
        }
        catch(SQLException e)
        {
        	e.printStackTrace();
        	return false;
        }
        finally
        {
        	closeSession(null, pstmt, null, null);
        }
	}

	public boolean deleteWorkflowItems(Integer workflowId, Connection conn) {
		PreparedStatement pstmt = null;
        try{
        	ArrayList<String> sql_list = new ArrayList<String>();
        	String sql = "";
        	// Rows that find their parent through a subquery on activity, route or status are
        	// deleted first. Once those parents are gone, the subqueries match nothing and the
        	// dependent rows would be left behind.
        	sql = "delete from acttransitionto where activityid in (select activityid from activity where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from rttransitionto where routeid in (select routeid from route where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from attachment where activityid in (select activityid from activity where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from history where activityid in (select activityid from activity where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from actpriviousactivity where srcactivityid in (select activityid from activity where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from actpriviousactivity where taractivityid in (select activityid from activity where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from nextstatus where activityid in (select activityid from activity where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from nextstatus where nextstatusid in (select statusid from status where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from rtpriviousactivity where activityid in (select activityid from activity where workflowid = ?)";
        	sql_list.add(sql);
        	sql = "delete from rtpriviousactivity where routeid in (select routeid from route where workflowid = ?)";
        	sql_list.add(sql);
        	// Parent tables come next, and the workflow row itself comes last, once nothing
        	// earlier in the list still refers to it.
        	sql = "delete from activity where workflowid = ?";
        	sql_list.add(sql);
        	sql = "delete from route where workflowid = ?";
        	sql_list.add(sql);
        	sql = "delete from status where workflowid = ?";
        	sql_list.add(sql);
        	sql = "delete from appdata where workflowid = ?";
        	sql_list.add(sql);
        	sql = "delete from workflow where workflowid = ?";
        	sql_list.add(sql);
        	// Each statement runs at once on the caller's connection. If one fails, whether the
        	// earlier deletes remain depends on that connection's commit mode.
        	for (String sql_statement : sql_list) {
        		pstmt = conn.prepareStatement(sql_statement);
				pstmt.setInt(1, workflowId);
				pstmt.executeUpdate();
			}
        }
        catch(HibernateException he){
        	he.printStackTrace();
        	return false;
        }catch(SQLException e){
        	e.printStackTrace();
        	return false;
        }finally{
        	closeSession(null, pstmt, null, null);
        }
        return true;
	}

	public Workflow getWorkflowById(Serializable identifier) {
		Session session = null;
		try{
			session = getSession();
			// session.get returns null when no workflow has that id, so null means either not
			// found or a failure.
			Workflow workflow = (Workflow)session.get(Workflow.class, identifier);
			return workflow;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return null;
		}finally{
			closeSession(session);
		}
	}

	public Workflow getWorkflowById(Integer workflowId, Integer projectId, Connection conn) {
		ResultSet rset = null;
		Statement pstmt = null;
		Workflow workflow = null;
		try{
			pstmt = conn.createStatement();
			// Only columns 1 and 3 are read, by position, so the name stays unset. Only the first
			// matching row is used.
			String sql = "select * from " + getDatabase(projectId) + ".workflow where workflowid = " + workflowId;
			rset = pstmt.executeQuery(sql);
			if(rset.next()){
				workflow = new Workflow();
				workflow.setWorkflowid(rset.getInt(1));
				workflow.setTempleteid(rset.getInt(3));
			}
		}catch(SQLException he){
			he.printStackTrace();
			// Null is returned on failure as well as when no row matches.
			return workflow;
		}	
		finally{
			closeSession(rset, pstmt, null, null);
		}
		return workflow;
	}

	public boolean updateWorkflow(Workflow workflow) {
		Session session = null;
		try{
			session = getSession();
			session.update(workflow);
		}
		catch(HibernateException he){
			he.printStackTrace();
			return false;
		}
		finally{
			closeSession(session);
		}
		return true;
	}

	public List getAllWorkflow() {
		Session session = null;
		try{
			session = getSession();
			Query query = session.createQuery("from Workflow w");
			List rtn = query.list();
			return rtn;
		}
		catch(HibernateException he){
			he.printStackTrace();
		}
		finally{
			closeSession(session);
		}
		// Reached only after a HibernateException, because the success path returns inside the
		// try.
		return Collections.emptyList();
	}

	public Map<Integer, Set<Status>> getALLNextstatusMap(
			Integer workflowId, Integer projectId, Connection conn) {
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt = conn.createStatement();
			Map<Integer, Set<Status>> rtn = new HashMap<Integer, Set<Status>>();
			StringBuffer sql = new StringBuffer();
			// Pairs each nextstatus row with its activity's id and its status's id. The left join
			// is narrowed by the filter on a.workflowid, so rows without a matching activity are
			// dropped.
			sql.append("select a.id activityid,s.id statusid from ")
				.append(getDatabase(projectId))
				.append(".nextstatus n")
				.append(" left join ")
				.append(getDatabase(projectId))
				.append(".activity a on n.activityid = a.activityid ")
				.append(" inner join ")
				.append(getDatabase(projectId))
				.append(".status s on n.nextstatusid = s.statusid where a.workflowid = ")
				.append(workflowId);
			rset = stmt.executeQuery(sql.toString());
			
			while(rset.next()){
				Integer id = rset.getInt("activityid");
				Status nextstatus = new Status();
				nextstatus.setId(rset.getInt("statusid"));
				// Groups status ids by activity id: rows (5,1), (5,2) and (7,1) give {5=[1,2],
				// 7=[1]}. Each Status carries only its id, so whether duplicates collapse in the
				// set depends on how Status defines equality.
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
		}catch(SQLException he){
			he.printStackTrace();
		}
		finally{
			closeSession(rset, stmt, null, null);
		}
		// Reached only on SQLException and returns an immutable empty map.
		return Collections.emptyMap();
	}


}
