/*
 * Gets the JDBC connection behind the current Hibernate session, then closes the result set,
 * statement and connection, and finally that session.
 */
package com.ixvavex.testcenter.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 取当前线程 Hibernate Session 的 JDBC 连接，用完一并关闭。
 */
public class DBConnectionUtil {

	@SuppressWarnings("deprecation")
	public static Connection getConnection() {
		return HibernateSessionFactory.getSession().connection();
	}

	public static void closeSession(ResultSet rs, PreparedStatement stmt, Connection conn) {
		try {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		} catch (Exception e) {
		}
		// This runs even if a close above throws, because the exception is swallowed; the
		// remaining closes are then skipped.
		HibernateSessionFactory.closeSession();
	}
}
