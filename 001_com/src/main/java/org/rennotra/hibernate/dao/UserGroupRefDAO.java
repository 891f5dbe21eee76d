/*
 * Stores user-to-group links and reads the group ids of one user. A single link goes through a
 * Hibernate session, while the bulk insert and the lookup run JDBC on a connection the caller
 * supplies and pass only their own statement and result set to closeSession.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IUserGroupRefDAO;
import org.rennotra.hibernate.mapping.Usergroupref;

public class UserGroupRefDAO extends BaseDAO implements IUserGroupRefDAO {

	public UserGroupRefDAO() {

	}

	public void addUsergroupref(Usergroupref group) {
		Session session = null;
		try {
			session = getSession();

			session.save(group);
		} catch (HibernateException he) {
			// Errors are only printed, and the void return gives the caller no sign of failure.
			he.printStackTrace();
		} 
	}

	public boolean addUsergrouprefSet(Usergroupref[] usergrouprefs, int cache,
			Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn
					.prepareStatement("insert into usergroupref(userid,groupid) values(?,?)");
			for (int i = 0; i < usergrouprefs.length; i++) {
				pstmt.setInt(1, usergrouprefs[i].getUser().getUserid());
				pstmt.setInt(2, usergrouprefs[i].getGroup().getGroupid());
				pstmt.addBatch();
				// Batching matches the user bulk insert: the first flush at i = cache holds cache
				// + 1 rows, later ones hold cache rows, and the last executeBatch sends the rest;
				// cache must not be zero.
				if (i != 0 && i % cache == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}
		return true;
	}
	
	/**
	 * Group ids come back as strings. The inner join keeps only references whose user row exists
	 * in testcenter. On error an empty immutable list is returned.
	 */
	public List getGroupByUserId(Integer userId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List rtn = new ArrayList();
		try {
			pstmt = conn
					.prepareStatement("SELECT groupid FROM "
							+ "testcenter"
							+ ".usergroupref a inner join "
							+ "testcenter"
							+ ".user b on a.userid =b.userid where a.userid = ?");
			// userId is auto-unboxed, so a null value throws NullPointerException, which neither
			// catch clause handles.
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				rtn.add(rset.getString(1));
			}
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return Collections.emptyList();
	}

}
