/*
 * Stores and loads Group records. Single saves and lookups by id use the Hibernate session, and
 * bulk inserts use a caller-supplied connection in batches against the project's schema.
 */
package org.rennotra.hibernate.dao.db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IGroupDAO;
import org.rennotra.hibernate.mapping.Group;

public class GroupDAO extends BaseDAO implements IGroupDAO {
	
	public void addGroup(Group group){
		Session session = null;
		try {
			session = this.getSession();
			session.save(group);
		} catch (HibernateException he) {
			he.printStackTrace();
			return;
		}
	}
	
	public boolean addGroupSet(Group[] groups,int cache,Integer projectId,Connection conn){
		Session session = null;
		PreparedStatement pstmt = null;
		try {
			session = this.getSession();
			// The table name is backtick-quoted, which is MySQL identifier quoting, because GROUP
			// is a reserved word.
			pstmt = conn.prepareStatement("insert into "+this.getDatabase(projectId)+".`group`(groupid,name) values(?,?)");
			for(int i=0;i<groups.length;i++){				
				pstmt.setInt(1, groups[i].getGroupid());
				pstmt.setString(2, groups[i].getName());
				pstmt.addBatch();
				// A batch is sent whenever i is a nonzero multiple of cache, so the first batch
				// holds cache + 1 rows; a cache of 0 throws ArithmeticException.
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
	
	public Group getGroupById(Integer groupId) {
		Session session = null;
		try {
			session = this.getSession();
			// session.get returns null when no group has this id; null is also returned after a
			// HibernateException.
			Group group = (Group) session.get(Group.class, groupId);
			return group;
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return null;
	}
}
