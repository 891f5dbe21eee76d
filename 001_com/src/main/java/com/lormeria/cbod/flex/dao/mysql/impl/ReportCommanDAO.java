/*
 * Base class for report data access. It supplies the number of requirement rows for a project,
 * counted in that project's own database.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;

/**
 * 报表类数据访问基类
 */
public class ReportCommanDAO extends UserInfoDAO {

	/**
	 * 获取当前项目需求总数
	 */
	public int getDemTotal(Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// The project database name is concatenated into the SQL, and the project id is bound
			// as a parameter.
			pstmt = conn.prepareStatement("select count(*) from " + setDatabase(projectId) + ".requirement where project_id = ?");
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			// count(*) yields one row; the 0 covers an empty result set.
			return rset.next() ? rset.getInt(1) : 0;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
}
