/*
 * Checks whether an execution name is already taken in a project. It counts rows with that project
 * id and name in the allrun table, reading from the project's own database, whose name comes from
 * setDatabase. A count above zero means the name exists.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;

/**
 * 自动执行: 执行名检查 (项目库的 allrun 表)
 */
public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {

	/**
	 * 判别当前执行名在项目中是否已存在
	 */
	public boolean checkRunNameIsExist(int projectId, String runName) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The database name is concatenated into the SQL because an identifier cannot be bound as
		// a parameter. Only projectId and runName are bound.
		String sql = "select count(*) from " + setDatabase(projectId) + ".allrun where project_id = ? and runname = ?";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			rset = pstmt.executeQuery();
			// count(*) without grouping returns exactly one row. next() only guards the read, and
			// any count above zero means the name is in use.
			return rset.next() && rset.getInt(1) > 0;
		} finally {
			// Runs on success and on exception, so the result set, statement, connection and
			// session opened above always reach closeSession.
			closeSession(rset, pstmt, conn, session);
		}
	}
}
