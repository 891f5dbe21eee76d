/*
 * Stores and loads Group entities. Single saves and lookups go through the Hibernate session,
 * while addGroupSet batch-inserts rows over a caller-supplied connection into the schema named by
 * getDatabase(projectId).
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IGroupDAO;
import org.rennotra.hibernate.mapping.Group;

public class GroupDAO extends BaseDAO implements IGroupDAO{

	/**
	 * A HibernateException is only printed, so callers get no sign that the save failed.
	 */
	public void addGroup(Group group){
		Session hibernateSession = null;		
		try {
			hibernateSession = this.getSession();
			hibernateSession.save(group);
		} catch (HibernateException he) {
			he.printStackTrace();
		}	
	}
	
	public boolean addGroupSet(Group[] groups, int cache,Integer projectId,Connection conn) {
		Session hibernateSession = null;	
		PreparedStatement pstmt = null;
		try {
			hibernateSession = this.getSession();
			pstmt = conn.prepareStatement("insert into "+getDatabase(projectId) + ".`group`(groupid,name) values(?,?)");
			for(int i=0; i<groups.length; i++){
				pstmt.setInt(1,groups[i].getGroupid());
				pstmt.setString(2, groups[i].getName());
				pstmt.addBatch();
				// cache must be positive, because zero makes the modulo throw an
				// ArithmeticException that is not caught. With cache 3, the first flush at i 3
				// sends rows 0 to 3, later flushes send three rows each, and the call after the
				// loop sends the rest.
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
			// Only the statement is closed, so committing and closing conn is left to the caller.
			closeSession(null,pstmt,null,null);
		}	
		return true;
	}
	
	public Group getGroupById(Integer groupId){
		Session hibernateSession = null;
		try {
			hibernateSession = this.getSession();
			Group group = (Group)hibernateSession.get(Group.class, groupId);
			return group;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}	
	}

}
