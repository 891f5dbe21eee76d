/*
 * Saves and loads rttransitionto rows, each holding a route's routeid with a target byte and a
 * targetid, in the schema given by getDatabase(projectId). Inserts are batched on the caller's
 * connection, which stays open and uncommitted here. The lookup returns the rows as Rttransitionto
 * entities through the Hibernate session.
 */
package org.rennotra.hibernate.dao;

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

	public boolean addRttransitiontoSet(Rttransitionto[] rttransitiontos, int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into " +getDatabase(projectId)+ ".rttransitionto(routeid,target,targetid) values(?,?,?)");
			for(int i=0; i<rttransitiontos.length; i++){
				pstmt.setInt(1, rttransitiontos[i].getRoute().getRouteid());
				pstmt.setByte(2, rttransitiontos[i].getTarget());
				pstmt.setInt(3, rttransitiontos[i].getTargetid());
				pstmt.addBatch();
				// With cache 5, the first flush comes at i 5 and sends six rows. A cache of 0
				// throws an ArithmeticException that the SQLException handler does not catch.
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
	
	public List getRttransitiontoByRouteId(Integer routeId,Integer projectId) {
		Session hibernateSession = null;
		try {
			hibernateSession = this.getSession();
			List rtn = hibernateSession.createSQLQuery("select * from " +getDatabase(projectId)+ ".Rttransitionto where routeid = ?")
					.addEntity(Rttransitionto.class)			
	            	.setInteger(0, routeId)  
	            	.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}		
	}

}
