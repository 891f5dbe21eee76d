/*
 * Gives workflow DAOs a database name for each project and JDBC connections taken straight from
 * Hibernate's connection provider. getConnection turns autocommit off and records the connection
 * in a shared set. closeConnection acts only on connections still in that set: it rolls back
 * uncommitted work, restores autocommit and returns the connection to the provider. Callers must
 * therefore commit before they close.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.engine.SessionFactoryImplementor;
import org.rennotra.hibernate.dao.inter.IBaseDAO;
import org.rennotra.hibernate.session.HibernateUtil;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

/**
 * 工作流 DAO 基类（MySQL）。项目0（webteller 路径）的数据在主库 testcenter，其余项目在 testcenter_<id>。
 */
public abstract class BaseDAO extends DbConnection implements IBaseDAO {
	/**
	 * Static and synchronized, so all DAO instances and threads share one record of the
	 * connections handed out and not yet closed.
	 */
	private static final Set<Connection> openConnections = Collections.synchronizedSet(new HashSet<Connection>());

	public Session getSession() {
		return HibernateUtil.getSession();
	}

	public String getDatabase(Integer projectId) {
		// Example: null or 0 gives testcenter, and 12 gives testcenter_12.
		if (projectId == null || projectId.intValue() == 0) {
			return "testcenter";
		}
		return "testcenter_" + projectId;
	}

	/**
	 * 打印异常并回滚连接；session 不为 null 时一并关闭。
	 */
	public void connRollBack(SQLException e, Connection conn, Session session) {
		e.printStackTrace();
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (SQLException se) {
			se.printStackTrace();
		}
		closeSession(session);
	}

	/**
	 * 从连接池取一个独立的连接（不属于当前线程的 Session），关闭自动提交。
	 */
	public Connection getConnection() throws SQLException {
		Connection conn = provider().getConnection();
		conn.setAutoCommit(false);
		openConnections.add(conn);
		return conn;
	}

	/**
	 * 回滚未提交的修改后把连接还给连接池；重复调用时不做任何事。
	 */
	public void closeConnection(Connection conn) {
		// remove returns false for unknown or already closed connections, which makes a repeated
		// close a no-op.
		if (conn == null || !openConnections.remove(conn)) {
			return;
		}
		try {
			// After a commit this rollback has nothing to undo; without a commit it discards the
			// changes.
			conn.rollback();
			conn.setAutoCommit(true);
			provider().closeConnection(conn);
		} catch (SQLException e) {
			// By now the connection has left the set, so a later close will not try again.
			e.printStackTrace();
		}
	}

	private ConnectionProvider provider() {
		return ((SessionFactoryImplementor) getSession().getSessionFactory()).getConnectionProvider();
	}
}
