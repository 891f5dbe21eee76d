package com.ixvavex.report.dao.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.Session;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 报表 DAO 基类：会话取自线程绑定的 HibernateSessionFactory；关闭时各参数可为 null。
 */
public class BaseDAO {

	public Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	public void closeSession(Session session) {
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

	public void closeSession(ResultSet rs, Statement stmt, Connection conn, Session session) {
		try {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (conn != null && !conn.isClosed()) {
				if (!conn.getAutoCommit()) conn.rollback();
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeSession(session);
	}
}
