/*
 * Reads project and user data from the testcenter schema with plain JDBC over a connection taken
 * from a Hibernate session opened through the inherited openSession. Each method opens its own
 * session, runs one query, and hands the result set, statement, connection and session to
 * closeSession in a finally block, so calls share no state. Lookups that find nothing return 0 for
 * ids, null for names, and null rather than an empty list for the list queries. Any exception is
 * printed and rethrown.
 */
package tc.service.dao;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class ProjectDAO extends DbConnection {
	/**
	 * @param code  项目代码
	 * @return  Integer  项目ID
	 */
	public Integer getProjectIdByProcode(String code) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays 0 when no project has the given code; if several match, only the first row
		// returned is used.
		Integer projectId = 0;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select id from testcenter.project_table where pro_code = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, code);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				projectId = rset.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return projectId;
	}
	/**
	 * @param projectId TC平台项目ID
	 * @return  String 项目名称
	 */
	public String getProjectNameById(Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String prjectName = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select name from testcenter.project_table where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				prjectName = rset.getString(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return prjectName;
	}
	/**
	 * @param projectId  TC平台项目ID
	 * @return  List<Integer>  项目下已经存在的用户ID列表
	 */
	public List<Integer> getExistUserInProject(Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Created lazily on the first row, so a project with no members yields null, not an empty
		// list.
		List<Integer> userIdList = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select user_id from testcenter.project_user_list_table where project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (userIdList == null) {
					userIdList = new ArrayList<Integer>();
				}
				userIdList.add(rset.getInt(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return userIdList;
	}
	/**
	 * @param userIdVP VP项目人员ID列表
	 * @return 返回在TC平台已经存在的用户ID列表
	 */
	public List<Integer> getExistUserInTC(List<Integer> userIdVP) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> userIdListInTc = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			// The where clause is built from one login_count test per input id, joined with or;
			// for input [5, 7] the query becomes select id from testcenter.user_table where
			// login_count = 5 or login_count = 7.
			sql.append("select id from ").append("testcenter").append(".user_table where");
			int i = 0;
			for (Integer userId : userIdVP) {
				// i is only raised on the first pass, so the first id gets no prefix and every
				// later id gets or.
				if (i > 0) {
					sql.append(" or");
				} else {
					i++;
				}
				sql.append(" login_count = ").append(userId);
			}
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			// Collects TC ids from the id column, not the input login_count values, and stays null
			// when nothing matches.
			while (rset.next()) {
				if (userIdListInTc == null) {
					userIdListInTc = new ArrayList<Integer>();
				}
				userIdListInTc.add(rset.getInt(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return userIdListInTc;
	}
}
