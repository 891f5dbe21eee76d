/*
 * Gives DAO subclasses the calling thread's Hibernate session, a project database name, and
 * helpers that close JDBC resources and a session.
 */
package com.ixvavex.manualtest.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.Session;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 手工测试各 DAO 的基类：会话取自线程绑定的 HibernateSessionFactory（关闭后再取会重新打开），
 * 并按项目号给出项目库名。
 */
public abstract class BaseHibernateDAO {

	/** 最近一次 setDatabase 得到的库名 */
	protected String database;

	public Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Same as getSession: returns the thread's existing session when it is open, not a separate
	 * new one.
	 */
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	public void closeSession() {
		HibernateSessionFactory.closeSession();
	}

	/**
	 * 项目库名 testcenter_<项目号>；项目号为空或不大于 0 时为中心库 testcenter。
	 */
	public String setDatabase(Integer projectId) {
		// For example 12 gives testcenter_12, while null, 0 or -3 give testcenter.
		database = (projectId == null || projectId.intValue() <= 0) ? "testcenter" : "testcenter_" + projectId;
		return database;
	}

	public String setDatabase(int projectId) {
		return setDatabase(Integer.valueOf(projectId));
	}

	public void closeSession(ResultSet rs, Statement stmt, Connection conn) {
		// Each resource is closed in its own try, so a failure closing the ResultSet still lets
		// the statement and connection close; errors are printed, not thrown.
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (stmt != null) stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (conn != null && !conn.isClosed()) conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void closeSession(ResultSet rs, Statement stmt, Connection conn, Session session) {
		closeSession(rs, stmt, conn);
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

	public void closeSession(Statement stmt, Connection conn, Session session) {
		closeSession(null, stmt, conn, session);
	}
}
