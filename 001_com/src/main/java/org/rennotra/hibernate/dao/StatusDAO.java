/*
 * Stores and reads the statuses of a workflow in the schema chosen by getDatabase(projectId).
 * addStatusSet batch-inserts over the caller's connection, and getStatusByWorkflowId returns
 * Status entities through the Hibernate session. getStatusMapByWorkflowId fills Status objects by
 * hand from a JDBC result set, keyed by their id column.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.mapping.Status;

public class StatusDAO extends BaseDAO implements IStatusDAO{

	public boolean addStatusSet(Status[] statuses, int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into " +getDatabase(projectId)+ ".status(id,name,workflowid) values(?,?,?)");
			for(int i=0; i<statuses.length; i++){
				pstmt.setInt(1, statuses[i].getId());
				// A null name is bound explicitly as SQL NULL of type VARCHAR, so unnamed statuses
				// get NULL in the column.
				if(statuses[i].getName()==null){
					pstmt.setNull(2, java.sql.Types.VARCHAR);
				}else{
					pstmt.setString(2, statuses[i].getName());
				}
				// Each status needs its workflow set, because the workflowid column is taken from
				// it.
				pstmt.setInt(3, statuses[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				if(i!=0&&i%cache==0){//每累计cache条执行一次批处理
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();	
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}		
		finally{	
			closeSession(null,pstmt,null,null);
		}	
		return true;
	}
	
	public List getStatusByWorkflowId(Integer workflowId,Integer projectId) {
		Session hibernateSession = null;
		try {
			hibernateSession = this.getSession();
			List rtn = hibernateSession.createSQLQuery("select * from " +getDatabase(projectId)+ ".Status where workflowId = ?")
					.addEntity(Status.class)			
	            	.setInteger(0, workflowId)  
	            	.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}	
	}

	
	public Map<Integer,Status> getStatusMapByWorkflowId(Integer workflowId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder("select * from ").append(getDatabase(projectId)).append(".Status where workflowid = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer,Status> rtn = new HashMap();
			while(rset.next()){
				// Only statusid, id and name are filled, so map entries carry no workflow even
				// though rows are filtered by one.
				Status status = new Status();
				status.setStatusid(rset.getInt("statusid"));
				status.setId(rset.getInt("id"));
				status.setName(rset.getString("name"));
				// Entries are keyed by id, not statusid. A repeated id keeps the last row, and a
				// SQLException returns an immutable empty map.
				rtn.put(status.getId(), status);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
			return Collections.emptyMap();
		}	
	}	
	
}
