/*
 * Maintains the nextstatus table, which pairs an activity with a status it may move to. Rows are
 * batch-inserted and deleted through a caller-supplied JDBC connection without committing. Reads
 * go through the Hibernate session, where each row is unwrapped to its Status, and all SQL targets
 * the schema getDatabase gives for the project.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.mapping.Nextstatus;

public class NextStatusDAO extends BaseDAO implements INextStatusDAO {
	public boolean addNextstatusSet(Nextstatus[] nextstatuses,int cache,Integer projectId,Connection conn){
		PreparedStatement pstmt =  null;
		try {
			pstmt = conn.prepareStatement("insert into "+this.getDatabase(projectId)+".nextstatus(activityid,nextstatusid) values(?,?)");
			for(int i=0;i<nextstatuses.length;i++){
				pstmt.setInt(1,nextstatuses[i].getActivity().getActivityid());
				pstmt.setInt(2, nextstatuses[i].getStatus().getStatusid());
				pstmt.addBatch();
				
				// Sends the batch whenever i is a nonzero multiple of cache, so the first batch
				// holds cache + 1 rows; the remaining rows go out at the final executeBatch.
				if(i!=0){
					if(i%cache==0)
						pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			this.closeSession(null,pstmt,null,null);
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
    public List getNextStatusByActivityId(Integer activityId,Integer projectId) {
		List rtn = null;
		Session session = null;
		try {
			session = this.getSession();
			StringBuffer sb = new StringBuffer("select n.* from ");
			sb.append(this.getDatabase(projectId));
			sb.append(".nextstatus n where n.activityid = ?");
			SQLQuery sqlQuery = session.createSQLQuery(sb.toString());
			
			List nextStatusList = sqlQuery.addEntity(Nextstatus.class).setInteger(0,activityId).list();
			rtn = new ArrayList();
			for (Object o : nextStatusList) {
				Nextstatus nextstatus = (Nextstatus) o;
				rtn.add(nextstatus.getStatus());
			}
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		// rtn is still null only when the query threw, so that case maps to an empty immutable
		// list.
		if(rtn != null)
			return rtn;
		else
			return Collections.emptyList();
	}
	
	public boolean removeNextStatusByActivityId(Integer activityId,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from "+this.getDatabase(projectId)+".nextstatus where activityid = ?");
			// setInt unboxes activityId, so a null id throws NullPointerException, which the
			// SQLException handler does not catch. Every row for the activity is removed.
			pstmt.setInt(1, activityId);
			pstmt.executeUpdate();

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			this.closeSession(null,pstmt,null,null);
		}
		return true;
	}
	
}
