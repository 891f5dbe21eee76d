/*
 * Inserts and loads workflow statuses held in a per-project schema named by getDatabase.
 * addStatusSet batches inserts on the caller's connection. getStatusByWorkflowId maps rows through
 * Hibernate. getStatusMapByWorkflowId reads the same rows over plain JDBC into a map keyed by the
 * status id column.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.mapping.Status;

public class StatusDAO extends BaseDAO implements IStatusDAO{

	public boolean addStatusSet(Status[] statuses, int cache, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
        try{
        	pstmt = conn.prepareStatement("insert into " + getDatabase(projectId) + ".status(id,name,workflowid) values(?,?,?)");
        	for(int i=0;i<statuses.length;i++){
        		pstmt.setInt(1, statuses[i].getId());
        		// A null name needs an explicit SQL type, so it goes through setNull as VARCHAR
        		// instead of setString.
        		if(statuses[i].getName()==null){
        			pstmt.setNull(2, Types.VARCHAR);
        		}else{
        			pstmt.setString(2, statuses[i].getName());
        		}
        		pstmt.setInt(3, statuses[i].getWorkflow().getWorkflowid());

	            pstmt.addBatch();
	            // Same flushing rule as the other batch loaders: with cache 50, the first flush
	            // carries rows 0 to 50 and each later one carries 50. A cache of zero throws
	            // ArithmeticException.
	            if(i!=0 && i%cache==0){
	                pstmt.executeBatch();
	            }
        	}
            pstmt.executeBatch();
        }
        catch(SQLException e){
            e.printStackTrace();
            return false;
        }finally{
        	closeSession(null, pstmt, null, null);
        }
        return true;
	}

	public List getStatusByWorkflowId(Integer workflowId, Integer projectId) {
		Session session = null;
		try{
			session = getSession();
			List rtn = session.
				createSQLQuery("select * from " + getDatabase(projectId) + ".Status where workflowId = ?")
				.addEntity(Status.class)
				.setInteger(0, workflowId)
				.list();
			return rtn;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.emptyList();
		}
	}
	
	public Map<Integer, Status> getStatusMapByWorkflowId(
			Integer workflowId, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = "select * from " + getDatabase(projectId) + ".Status where workflowid = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer, Status> rtn = new HashMap<Integer, Status>();
			while(rset.next()){
				Status status = new Status();
				status.setStatusid(rset.getInt("statusid"));
				status.setId(rset.getInt("id"));
				status.setName(rset.getString("name"));
				// The map is keyed by the id column, not statusid, so when two rows share an id
				// only the later one stays. The workflow reference is not filled in on these
				// Status objects.
				rtn.put(status.getId(), status);
			}
			return rtn;
		}
		catch(SQLException he){
			he.printStackTrace();
			// Any SQL failure yields an immutable empty map, so callers cannot tell an error from
			// a workflow that has no statuses.
			return Collections.emptyMap();
		}
	}

}
