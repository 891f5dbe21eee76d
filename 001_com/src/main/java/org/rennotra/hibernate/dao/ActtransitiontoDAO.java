/*
 * Writes and reads transition records, each holding the source activityid, a target byte and a
 * targetid. Inserts run as a JDBC batch on the caller's connection, sent every cache rows as in
 * ActivityDAO, so a zero cache throws ArithmeticException once there are two rows. Lookups run
 * native SQL mapped to Acttransitionto through the Hibernate session.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.mapping.Acttransitionto;

public class ActtransitiontoDAO extends BaseDAO implements IActtransitiontoDAO {

	
    
    /**
     * Returns false on a SQL or Hibernate failure; rows sent by earlier batches are not undone
     * here, and the statement is closed in finally.
     */
    public boolean addActtransitiontoSet(Acttransitionto[] acttransitiontos, int cache, Integer projectId, Connection conn) {
    	PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into " + getDatabase(projectId) +
					".acttransitionto(activityid,target,targetid) values(?,?,?)");
			for(int i=0;i<acttransitiontos.length;i++){
				pstmt.setInt(1, acttransitiontos[i].getActivity().getActivityid());
				pstmt.setByte(2, acttransitiontos[i].getTarget());
				pstmt.setInt(3,acttransitiontos[i].getTargetid());
				pstmt.addBatch();
				if(i!=0 && i % cache == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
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
        
    public List getTransitiontoByActivityId(Integer activityId, Integer projectId) {
    	Session session=null;
		try {
			session = this.getSession();
			String sql = "select * from " + getDatabase(projectId) +
					".Acttransitionto where activityid = ?";
			// Zero-based parameter 0 binds activityId; the mapped entities are returned as is, or
			// an immutable empty list after a HibernateException.
			List rtn = session.createSQLQuery(sql)
			.addEntity(Acttransitionto.class)
			.setInteger(0, activityId)
			.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
    }
	
}
