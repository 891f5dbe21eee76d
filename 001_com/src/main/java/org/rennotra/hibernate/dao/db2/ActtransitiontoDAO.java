/*
 * Batch-inserts acttransitionto rows (activity, a target kind byte and a target id) through the
 * caller's connection, and reads them back as mapped entities through the Hibernate session. Both
 * paths use the project's schema from getDatabase.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.mapping.Acttransitionto;

public class ActtransitiontoDAO extends BaseDAO implements IActtransitiontoDAO {

	/**
	 * Returns false on an SQLException or HibernateException, though rows from earlier
	 * executeBatch calls stay sent. Nothing here commits, and the statement is closed in finally
	 * while the connection is left open for the caller.
	 */
	public boolean addActtransitiontoSet(Acttransitionto[] acttransitiontos,int cache,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "+this.getDatabase(projectId)+".acttransitionto(activityid,target,targetid) values(?,?,?)");
			for(int i=0;i<acttransitiontos.length;i++){
				pstmt.setInt(1,acttransitiontos[i].getActivity().getActivityid());
				pstmt.setByte(2,acttransitiontos[i].getTarget());
				pstmt.setInt(3,acttransitiontos[i].getTargetid());
				pstmt.addBatch();
				if(i!=0){
					if(i%cache==0)
						pstmt.executeBatch();
				}				
			}
			pstmt.executeBatch();
		}catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}catch (SQLException e) {
			e.printStackTrace();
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
		return true;
	}
	
	@SuppressWarnings("unchecked")
    public List getTransitiontoByActivityId(Integer activityId,Integer projectId) {
		Session session = null;
		try {
			session = this.getSession();			
			SQLQuery sqlQuery = session.createSQLQuery("select * from "+this.getDatabase(projectId)+".Acttransitionto where activityid = ?");
			// Hibernate's setInteger takes a 0-based position, unlike JDBC's 1-based setInt. A
			// failure yields an empty immutable list.
			List rtn = sqlQuery.addEntity(Acttransitionto.class).setInteger(0, activityId).list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.emptyList();
	}
	
}
