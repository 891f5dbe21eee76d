/*
 * Stores and reads links between a source and a target activity. A single link goes in through a
 * Hibernate save, a set as a JDBC batch on the caller's connection into the project's
 * actpriviousactivity table. Lookups run native SQL mapped back onto the entity and return the
 * target activities.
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
import org.rennotra.hibernate.dao.inter.IActpriviousactivityDAO;
import org.rennotra.hibernate.mapping.Actpriviousactivity;

public class ActpriviousactivityDAO extends BaseDAO implements IActpriviousactivityDAO {
	
    /**
     * No flush follows the save, so the INSERT is sent when the session next flushes; errors are
     * only printed.
     */
    public void addActpriviousactivity(Actpriviousactivity actpriviousactivity) {
    	Session session = null;
		try {
			session=getSession();
			session.save(actpriviousactivity);
		} catch (HibernateException he) {
			he.printStackTrace();
		}
    }

    /**
     * srcactivityid takes the source activity's activityid and taractivityid takes the target's. Batching
     * works as in ActivityDAO: with cache 50, the first batch goes out at i = 50 with 51 rows. A
     * zero cache throws ArithmeticException once there are two or more rows.
     */
    public boolean addActpriviousactivitySet(Actpriviousactivity[] priviousactivities, int cache, Integer projectId, Connection conn) {
    	PreparedStatement pstmt = null;
		try {
			// Source and target must both be set, or getActivityid on null throws an uncaught
			// NullPointerException.
			pstmt = conn.prepareStatement("insert into " + getDatabase(projectId) +
					".actpriviousactivity(srcactivityid,taractivityid) values(?,?)");
			for(int i=0;i<priviousactivities.length;i++){
				pstmt.setInt(1, priviousactivities[i].getSrcactivity().getActivityid());
				pstmt.setInt(2, priviousactivities[i].getTaractivity().getActivityid());
				pstmt.addBatch();
				if(i!=0 && i % cache == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null,pstmt,null,null);
		}
    }
    
	public List getPriviousActivityByActivityId(Integer activityId, Integer projectId)
    {
    	Session session=null;
		try {
			session=this.getSession();
			String sql = "select * from " + getDatabase(projectId) +
			".Actpriviousactivity where activityid = ?";
			// Parameter 0 is the first ? in the SQL, as Hibernate numbers positional parameters
			// from zero; each row is mapped to an Actpriviousactivity.
			List actpriviousactivitys = session.createSQLQuery(sql)
			.addEntity(Actpriviousactivity.class)
			.setInteger(0, activityId)
			.list();
			// collect the target activity of each link
			List rtn = new ArrayList();
			for (Object o : actpriviousactivitys) {
				Actpriviousactivity pr = (Actpriviousactivity) o;
				rtn.add(pr.getTaractivity());
			}
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			// The shared empty list is immutable, unlike the ArrayList returned on success, so
			// callers cannot add to it.
			return Collections.EMPTY_LIST;
		}
    }
    
}
