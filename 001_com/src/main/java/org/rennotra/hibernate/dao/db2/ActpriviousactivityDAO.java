/*
 * Writes and reads actpriviousactivity rows, each pairing a source activity with a target
 * activity. Bulk inserts run as JDBC batches on a caller-supplied connection, while single saves
 * and lookups use the Hibernate session from BaseDAO. Both SQL paths prefix the table with the
 * schema that getDatabase gives for the project.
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
import org.rennotra.hibernate.dao.inter.IActpriviousactivityDAO;
import org.rennotra.hibernate.mapping.Actpriviousactivity;

public class ActpriviousactivityDAO extends BaseDAO implements IActpriviousactivityDAO {
	/**
	 * Saves through the session with no flush or commit here; a HibernateException is printed and
	 * swallowed, so callers see no failure.
	 */
	public void addActpriviousactivity(Actpriviousactivity actpriviousactivity){
		Session session = null;
		try {
			session = this.getSession();
			session.save(actpriviousactivity);
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}
	
	public boolean addActpriviousactivitySet(Actpriviousactivity[] priviousactivities,int cache,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try {			
			pstmt = conn.prepareStatement("insert into "+this.getDatabase(projectId)+".actpriviousactivity(srcactivityid,taractivityid) values(?,?)");
			for(int i=0;i<priviousactivities.length;i++){
				
				// The srcactivityid column takes the source activity's id, and taractivityid takes the
				// target activity's id.
				pstmt.setInt(1,priviousactivities[i].getSrcactivity().getActivityid());
				pstmt.setInt(2, priviousactivities[i].getTaractivity().getActivityid());
				pstmt.addBatch();
				
				// Sends the batch at each nonzero multiple of cache: with cache 100 and 250 rows
				// it sends 101, then 100, then 49 at the final executeBatch. A cache of 0 throws
				// ArithmeticException, which is not caught.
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
    public List getPriviousActivityByActivityId(Integer activityId,Integer projectId) {
		Session session = null;
		try {
			session = this.getSession();
			SQLQuery sqlQuery = session.createSQLQuery("select * from "+this.getDatabase(projectId)+".Actpriviousactivity where activityid = ?");
			// Matched rows come back as their target activities only; a HibernateException yields
			// an empty immutable list.
			List actpriviousactivitys = sqlQuery.addEntity(Actpriviousactivity.class).setInteger(0, activityId).list();
			
			List rtn = new ArrayList();
			for (Object o : actpriviousactivitys) {
				Actpriviousactivity pr = (Actpriviousactivity) o;
				rtn.add(pr.getTaractivity());
			}
			return rtn ;
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return Collections.emptyList();
	}
}
