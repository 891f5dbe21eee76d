/*
 * Persists and removes User rows by two routes: single-user operations use a Hibernate session
 * from BaseDAO that each finally block hands back through closeSession, while the bulk insert and
 * the full wipe run plain JDBC on a connection. Both raw-SQL routes branch on DBconfig.db_name,
 * quoting the table with backticks only when it is "mysql". Caught failures come back as false or
 * null instead of being thrown.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import mypack.DBconfig;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.hibernate.dao.inter.IUserDAO;
import org.rennotra.hibernate.mapping.User;

public class UserDAO extends BaseDAO implements IUserDAO {

	public UserDAO() {

	}

	public boolean addUser(User user) {
		Session session = null;
		try {
			session = getSession();
			session.save(user);
			// flush sends the insert to the database now, so a constraint failure surfaces as a
			// HibernateException here and the method returns false.
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	public boolean updateUser(User user) {
		Session session = null;
		try {
			session = getSession();
			session.update(user);
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	public User queryUserById(Integer userId) {
		Session session = null;
		User user = null;
		try {
			session = getSession();
			Query q = session
				.createQuery("from User u where u.userid=:userId");
			// A null userId throws NullPointerException from intValue, which the
			// HibernateException handler does not catch; with several matches only the first is
			// returned.
			List<User> list = q.setInteger("userId", userId.intValue()).list();
			if (list != null && list.size() > 0) {
				user = list.get(0);
			}
			return user;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		} finally {
			closeSession(session);
		}
	}

	public boolean deleteUser(User user) {
		Session session = null;
		session = getSession();
		Transaction tr = session.beginTransaction();
		try {
			session.delete(user);
			tr.commit();
		} catch (HibernateException he) {
			he.printStackTrace();
			tr.rollback();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	public boolean addUserSet(User[] users, int cache, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			if(DBconfig.db_name.equals("mysql")){
				pstmt = conn.prepareStatement("insert into  testcenter.`user`(userid,name,roleid) values(?,?,?)");
			}else {
				pstmt = conn.prepareStatement("insert into  testcenter.user(userid,name,roleid) values(?,?,?)");
			}
			for (int i = 0; i < users.length; i++) {
				pstmt.setInt(1, users[i].getUserid());
				pstmt.setString(2, users[i].getName());
				pstmt.setInt(3, users[i].getRole().getRoleid());
				pstmt.addBatch();
				// Flushes at i = cache, 2*cache and so on; e.g. cache 3 with 7 users sends rows
				// 0-3 at i=3, rows 4-6 at i=6, then an empty final batch. A cache of 0 makes i %
				// cache throw ArithmeticException, which is not caught.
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

	public boolean deleteAllUser() {
		Session session = null;
		Connection conn = null;
		String sql = "";
		Statement stmt = null;
		try {
			session = getSession();
			conn = session.connection();
			// Auto-commit is switched off so the wipe takes effect only at the explicit commit
			// below; on SQLException the connection goes to connRollBack.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(DBconfig.db_name.equals("mysql")){
				sql = "TRUNCATE table `user`;";
			}else{
				sql = "delete from [user]";
			}
			stmt.executeUpdate(sql);
			conn.commit();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			connRollBack(e, conn, null);
			return false;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return true;
	}

}
