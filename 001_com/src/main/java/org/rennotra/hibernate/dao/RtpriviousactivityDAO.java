/*
 * Handles the rtpriviousactivity link rows that pair a route with an activity, in the schema given
 * by getDatabase(projectId). Batch inserts run on the caller's connection and leave commit and
 * closing to it. The lookup maps rows to entities through the Hibernate session and returns their
 * Activity objects.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRtpriviousactivityDAO;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;

public class RtpriviousactivityDAO extends BaseDAO implements IRtpriviousactivityDAO{

	public boolean addRtpriviousactivitySet(Rtpriviousactivity[] priviousactivities, int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into " +getDatabase(projectId)+ ".rtpriviousactivity(routeid,activityid) values(?,?)");
			for(int i=0; i<priviousactivities.length; i++){
				// The route's routeid, not its id, fills the routeid column, so each Route must
				// already hold that value. A null route or activity throws NullPointerException,
				// which is not caught here.
				pstmt.setInt(1, priviousactivities[i].getRoute().getRouteid());
				pstmt.setInt(2, priviousactivities[i].getActivity().getActivityid());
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
	
	public List getPriviousActivityByRouteId(Integer routeId,Integer projectId) {
		Session hibernateSession = null;
		try {
			hibernateSession = this.getSession();
			//查询获得需要展示的信息
			List rtpriviousactivitys = hibernateSession.createSQLQuery("select * from " +getDatabase(projectId)+ ".Rtpriviousactivity where routeid = ?")
					.addEntity(Rtpriviousactivity.class)			
	            	.setInteger(0, routeId)  
	            	.list();
			List rtn = new ArrayList();
			// One Activity is returned per link row, in query order. A HibernateException yields
			// an immutable empty list.
			for(Object o:rtpriviousactivitys){
				Rtpriviousactivity pr = (Rtpriviousactivity)o;
				rtn.add(pr.getActivity());
			}
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}		
	}

}
