/*
 * Links routes to the activities that precede them in rtpriviousactivity rows. Inserts are batched
 * on a caller's connection, and reads go through the Hibernate session and return just the
 * Activity of each row. Both paths use the project's schema from getDatabase.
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
import org.rennotra.hibernate.dao.inter.IRtpriviousactivityDAO;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;

public class RtpriviousactivityDAO extends BaseDAO implements IRtpriviousactivityDAO {
	
	public boolean addRtpriviousactivitySet(Rtpriviousactivity[] priviousactivities,int cache,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try {			
			pstmt = conn.prepareStatement("insert into "+this.getDatabase(projectId)+".rtpriviousactivity(routeid,activityid) values(?,?)");
			for(int i=0;i<priviousactivities.length;i++){
				// Uses the route's database routeid, not its id; a null route or activity throws
				// NullPointerException, which is not caught.
				pstmt.setInt(1,priviousactivities[i].getRoute().getRouteid());
				pstmt.setInt(2, priviousactivities[i].getActivity().getActivityid());
				pstmt.addBatch();
				// A batch goes out at each nonzero multiple of cache: with cache 50 and 120 rows
				// it sends 51, then 50, then 19 at the final executeBatch.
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
    public List getPriviousActivityByRouteId(Integer routeId,Integer projectId) {
		List rtn = null;
		Session session = null;
		try {
			session = this.getSession();
			SQLQuery sqlQuery = session.createSQLQuery("select * from "+this.getDatabase(projectId)+".Rtpriviousactivity where routeid = ?");
			List rtpriviousactivitys = sqlQuery.addEntity(Rtpriviousactivity.class).setInteger(0,routeId).list();
		
			rtn = new ArrayList();
			for (Object o : rtpriviousactivitys) {
				Rtpriviousactivity pr = (Rtpriviousactivity) o;
				rtn.add(pr.getActivity());
			}
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		// rtn is null only when the query threw, and that case returns an empty immutable list.
		if(rtn != null){
			return rtn;
		}else
			return Collections.emptyList();
	}
}
