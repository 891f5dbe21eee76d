/*
 * Maintains two lists held in testcenter.tx_pklistmemo and told apart by plname, roles under
 * user_table_access_level and bug states under bug_table_status, and also sets or checks a
 * project's workflow. Adding looks for an entry whose tx_desc matches the name and returns 0 if
 * one exists; otherwise it inserts the entry at the current highest tx_index plus one, with
 * tx_value equal to that index and project_id -1. The add methods are synchronized, so on one
 * instance the lookup of the highest index and the insert are not interleaved by another add.
 * Workflow methods take the project schema name from setDatabase.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;

/**
 * 帐户管理中角色管理的数据库操作类
 *
 */
public class RoleManageDAO extends UserInfoDAO implements IRoleManageDAO {

	/**
	 * 增加角色成功返回角色的主键值,不成功返回0
	 */
	public synchronized int addRole(String roleName, String desc)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Loads every project and passes the list to removeNotExistDB before the role list is
			// read; addState does the same.
			ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
			List<ProjectTable> proList = pbdao.getAllProject();
			pbdao.removeNotExistDB(proList);

			session = openSession();
			conn = session.connection();
			String sql = "select * from testcenter.tx_pklistmemo "
					+ "tpk where tpk.plname =? and tpk.tx_desc like ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			// The name is bound as a LIKE pattern, so it matches exactly unless it contains % or
			// _.
			pstmt.setString(2, roleName);
			rset = pstmt.executeQuery();
			// 如果同名的角色已存在则直接返回0
			if (rset.next()) {
				return 0;
			} else {
				int roleIndex = 1;
				// 获得当前最大的角色索引
				sql = "select max(tx_index) "
						+ "from testcenter.tx_pklistmemo tpk where tpk.plname =?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "user_table_access_level");
				rset = pstmt.executeQuery();
				if (rset.next()) {
					// MAX over no rows returns a single NULL, which getInt reads as 0, so the
					// first role gets index 1; with a current maximum of 4 the new role gets 5.
					roleIndex = rset.getInt(1) + 1;
				}
				// 增加角色到DB2的tx_pklistmemo表中
				sql = "insert into testcenter.tx_pklistmemo(plname,tx_index,"
						+ "tx_value,tx_desc,display,project_id) values (?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "user_table_access_level");
				pstmt.setInt(2, roleIndex);
				pstmt.setInt(3, roleIndex);
				// tx_desc holds the role name that the duplicate check searches, while display
				// holds the description.
				pstmt.setString(4, roleName);
				pstmt.setString(5, desc);
				pstmt.setInt(6, -1);
				pstmt.execute();
				conn.commit();
				return roleIndex;
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	public synchronized int addState(String name) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {

			ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
			List<ProjectTable> proList = pbdao.getAllProject();
			pbdao.removeNotExistDB(proList);

			session = openSession();
			conn = session.connection();
			String sql = "select * from testcenter.tx_pklistmemo "
					+ "tpk where tpk.plname =? and tpk.tx_desc like ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setString(2, name);
			rset = pstmt.executeQuery();
			// 如果同名的状态已存在则直接返回0
			if (rset.next()) {
				return 0;
			} else {
				int roleIndex = 1;// 获得当前最大的状态索引
				sql = "select max(tx_index) "
						+ "from testcenter.tx_pklistmemo tpk where tpk.plname =?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "bug_table_status");
				rset = pstmt.executeQuery();
				if (rset.next()) {
					roleIndex = rset.getInt(1) + 1;
				}
				// 增加状态到DB2的tx_pklistmemo表中
				sql = "insert into testcenter.tx_pklistmemo (plname,tx_index,"
						+ "tx_value,tx_desc,display,project_id) values (?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, "bug_table_status");
				pstmt.setInt(2, roleIndex);
				pstmt.setInt(3, roleIndex);
				// Unlike addRole, both tx_desc and display receive the state name.
				pstmt.setString(4, name);
				pstmt.setString(5, name);
				pstmt.setInt(6, -1);
				pstmt.execute();
				conn.commit();
				return roleIndex;
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 删除角色,始终返回0
	 */
	public int deleteRole(int roleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			// Removes the role whose tx_index equals roleId; an index with no row deletes nothing
			// and raises no error.
			String sql = "delete from testcenter.Tx_pklistmemo where plname="
					+ "'user_table_access_level' and tx_index = " + roleId;
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute(sql);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * Deletes each listed state index in one batch committed as a single transaction and returns
	 * true once it commits; any SQLException propagates instead of yielding false, and an empty
	 * list runs an empty batch.
	 */
	public synchronized boolean deleteState(List<Integer> stateIds)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from testcenter.Tx_pklistmemo where "
					+ "plname='bug_table_status' and tx_index = ?";
			pstmt = conn.prepareStatement(sql);
			for (Integer index : stateIds) {
				pstmt.setInt(1, index);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * Writes the same workflow id into the project's row in both the project schema's
	 * project_table and testcenter.project_table; with auto-commit off, both updates are committed
	 * together.
	 */
	public boolean changeProjectWorkflow(Integer projectId, Integer workflowId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			String database = setDatabase(projectId);
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update " + database
					+ ".project_table set workflow = ? where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql = "update testcenter.project_table set workflow = ?"
					+ " where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * Returns true when the project schema holds at least one workflow row whose templeteid equals
	 * workflowId.
	 */
	public boolean isWorkflowUsedByProject(Integer workflowId, Integer projectId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		try {
			String database = setDatabase(projectId);
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			String sql = "SELECT count(*) count FROM " + database
					+ ".workflow w where w.templeteid = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			if (rset.next() && rset.getInt(1) > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
}
