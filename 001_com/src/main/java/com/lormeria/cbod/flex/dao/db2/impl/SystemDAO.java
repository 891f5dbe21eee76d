/*
 * Records deletions in testcenter.tc_delete_history and hands out primary-key numbers kept per
 * table and project in testcenter.tc_tran_index. Each public method either opens and closes its
 * own Hibernate session and connection, or works on a connection the caller passes in and leaves
 * it open. Key reservation locks the counter row with select ... for update, then updates it, or
 * inserts it when missing; a new counter continues from the table's current max(pk_id).
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.Session;

/**
 * 系统 DAO: 删除历史 (testcenter.tc_delete_history) 与各表主键序号 (testcenter.tc_tran_index)。
 * 调用者 (UserInfoDAO) 按 (用户名, 删除对象名, 模块号, [连接,] 项目ID) 与
 * (用户名, 模块号, 名称列表, 项目ID) 传参; increaseTranLenIndex 按 (表名, 个数, 项目ID) 传参。
 */
public class SystemDAO extends DbConnection implements ISystemDAO {

	/**
	 * The column order (module, name, user, time, project) must match the parameter indexes in
	 * setHistory.
	 */
	private static final String INSERT_HISTORY = "insert into testcenter.tc_delete_history (module, name, created_user, created_date, project_id) values (?,?,?,?,?)";

	public void saveDeletedData(String userName, String deleteName, int module, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			saveDeletedData(userName, deleteName, module, conn, projectId);
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Leaves the caller's connection open, so the insert joins whatever transaction the caller
	 * holds.
	 */
	public void saveDeletedData(String userName, String deleteName, int module, Connection conn, int projectId) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(INSERT_HISTORY);
		try {
			setHistory(pstmt, userName, deleteName, module, projectId);
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

	public void saveDeletedDataList(String userName, int module, List<String> names, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			saveDeletedDataList(conn, userName, module, names, projectId);
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	public void saveDeletedDataList(Connection conn, String userName, int module, List<String> names, int projectId) throws SQLException {
		// A null or empty list writes nothing and prepares no statement.
		if (names == null || names.isEmpty()) {
			return;
		}
		PreparedStatement pstmt = conn.prepareStatement(INSERT_HISTORY);
		try {
			// Each name becomes one batched row with its own getNow() time; executeBatch sends all
			// the rows together.
			for (String name : names) {
				setHistory(pstmt, userName, name, module, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	private void setHistory(PreparedStatement pstmt, String userName, String name, int module, int projectId) throws SQLException {
		pstmt.setInt(1, module);
		pstmt.setString(2, name);
		pstmt.setString(3, userName);
		pstmt.setTimestamp(4, StringUtil.getNow());
		pstmt.setInt(5, projectId);
	}

	public int increaseTranIndex(String tableName, int projectId) {
		return increaseTranLenIndex(tableName, 1, projectId);
	}

	public int increaseTranIndex(String tableName, int projectId, Connection conn) {
		return increaseTranLenIndex(tableName, 1, projectId, conn);
	}

	/**
	 * 为表预留 len 个连续主键, 返回第一个; 失败时返回 -1。
	 */
	public synchronized int increaseTranLenIndex(String tableName, int len, int projectId) {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is switched off so the row lock from select ... for update lasts until
			// the counter is written and committed.
			conn.setAutoCommit(false);
			int first = reserve(tableName, len, projectId, conn);
			conn.commit();
			return first;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			return -1;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/** 在调用者的连接 (及其事务) 中预留主键; 由行锁串行, 不占对象锁, 以免与自带连接的调用互等 */
	public int increaseTranLenIndex(String tableName, int len, int projectId, Connection conn) {
		try {
			// Failures return -1 without any rollback; the caller's transaction decides the
			// outcome.
			return reserve(tableName, len, projectId, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private int reserve(String tableName, int len, int projectId, Connection conn) throws SQLException {
		// A len of 0 or below still reserves one key.
		if (len < 1) {
			len = 1;
		}
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = conn.prepareStatement("select transigent_index from testcenter.tc_tran_index where table_name = ? and project_id = ? for update");
			pstmt.setString(1, tableName);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			boolean exists = rset.next();
			// E.g. a stored index of 100 with len 5 writes 105 and returns 101, reserving keys 101
			// to 105.
			int current = exists ? rset.getInt(1) : 0;
			rset.close();
			// The result set is nulled so the finally block does not close it a second time.
			rset = null;
			pstmt.close();
			if (!exists) {
				// E.g. a max(pk_id) of 40 with len 1 inserts a counter of 41 and returns 41.
				current = maxPkId(tableName, projectId, conn);
			}
			pstmt = conn.prepareStatement(exists
					? "update testcenter.tc_tran_index set transigent_index = ? where table_name = ? and project_id = ?"
					: "insert into testcenter.tc_tran_index (transigent_index, table_name, project_id) values (?,?,?)");
			pstmt.setInt(1, current + len);
			pstmt.setString(2, tableName);
			pstmt.setInt(3, projectId);
			pstmt.executeUpdate();
			return current + 1;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/** 首次为表分配主键时从表中已有的最大 pk_id 接着编号; 表无 pk_id 列时从 0 开始 */
	private int maxPkId(String tableName, int projectId, Connection conn) {
		// A name made of anything other than letters, digits and underscores is never put into the
		// SQL text; such a table starts from 0.
		if (!tableName.matches("[A-Za-z0-9_]+")) {
			return 0;
		}
		// A positive projectId qualifies the table with the project's schema from DefaultSchema;
		// otherwise the bare name is used.
		String table = projectId > 0 ? DefaultSchema.getDatabase(projectId) + "." + tableName : tableName;
		java.sql.Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery("select max(pk_id) from " + table);
			// An empty table gives a NULL max, which getInt reads as 0.
			return rset.next() ? rset.getInt(1) : 0;
		} catch (SQLException e) {
			return 0;
		} finally {
			closeSession(rset, stmt, null, null);
		}
	}
}
