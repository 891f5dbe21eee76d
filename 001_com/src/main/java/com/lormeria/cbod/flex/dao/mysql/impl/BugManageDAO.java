/*
 * Bug management data access built on UserInfoDAO: bug reporting is handed to a new BugReportDAO,
 * and project members are read with plain JDBC over the connection of a Hibernate session.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 缺陷管理数据访问基类
 */
public class BugManageDAO extends UserInfoDAO {

	/**
	 * 缺陷报告（由缺陷报告 DAO 完成）
	 */
	public boolean bugreport(JSONObject param, String lang) throws SQLException {
		// A fresh BugReportDAO is created on every call, so nothing is kept between reports.
		return new BugReportDAO().bugreport(param, lang);
	}

	/**
	 * 获得项目中所有成员（id, username, realname）
	 */
	public List<UserTable> getCurrentProjectAllUsers(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		try {
			session = openSession();
			conn = session.connection();
			// Members come from the testcenter database's user and project-member tables joined on
			// the user id, sorted by username; a project with no members yields an empty list.
			pstmt = conn.prepareStatement("select u.id,u.username,u.realname from testcenter.user_table u,"
					+ "testcenter.project_user_list_table p where u.id = p.user_id and p.project_id = ? order by u.username");
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				UserTable ut = new UserTable();
				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				ut.setRealname(rset.getString(3));
				list.add(ut);
			}
		} finally {
			// Result set, statement, connection and session are all handed to closeSession in
			// finally, so they are released even when the query throws.
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
}
