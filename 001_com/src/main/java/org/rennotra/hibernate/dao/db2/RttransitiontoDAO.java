/*
 * Writes and reads route transition target rows in a per-project schema whose name comes from
 * getDatabase. addRttransitiontoSet batches JDBC inserts on a connection the caller owns and does
 * not close. getRttransitiontoByRouteId runs a native Hibernate query that maps each row onto
 * Rttransitionto.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRttransitiontoDAO;
import org.rennotra.hibernate.mapping.Rttransitionto;

public class RttransitiontoDAO extends BaseDAO implements IRttransitiontoDAO{

	public boolean addRttransitiontoSet(Rttransitionto[] rttransitiontos, int cache, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try{
			pstmt = conn.prepareStatement("insert into " + getDatabase(projectId) + ".rttransitionto(routeid,target,targetid) values(?,?,?)");
			for(int i=0;i<rttransitiontos.length;i++){
				pstmt.setInt(1, rttransitiontos[i].getRoute().getRouteid());
				pstmt.setByte(2, rttransitiontos[i].getTarget());
				pstmt.setInt(3, rttransitiontos[i].getTargetid());
				pstmt.addBatch();
				// Flushes once i reaches a multiple of cache. With cache 100, the first flush
				// sends rows 0 to 100 (101 rows) and each later flush sends 100. Cache must be
				// positive, because zero makes the modulo throw ArithmeticException, which is not
				// caught.
				if(i!=0 && i%cache==0){
	                pstmt.executeBatch();
	            }
			}
			// Sends the rows left after the last intermediate flush.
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

	public List getRttransitiontoByRouteId(Integer routeId, Integer projectId) {
		Session session = null;
		try{
			session = getSession();
			List rtn = session.
				createSQLQuery("select * from " + getDatabase(projectId) + ".Rttransitionto where routeid = ?")
				.addEntity(Rttransitionto.class)
				.setInteger(0, routeId)
				.list();
			return rtn;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.emptyList();
		}
	}

}
