/*
 * Role-user data in a per-project database is read and updated over JDBC connections taken from
 * the Hibernate session the inherited DAO opens. The public updateUserData runs a rename and the
 * enter and leave argument updates on one connection with auto-commit off, so all three commit or
 * roll back together. The getAllRoleUsers variants join roles to their role-user rows and fold the
 * flat result into Role objects holding User entries. getAllRole reads the roles alone.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.model.User;
import com.lormeria.cbod.flex.dao.inter.ITcRoleUserDAO;

import org.apache.log4j.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.hibernate.Session;

public class TcRoleUserDAO extends UserInfoDAO implements ITcRoleUserDAO {

	/**
	 * Logger for the SQL text and errors of this DAO; the String-project variant of
	 * getAllRoleUsers does not use it and prints to standard output instead.
	 */
	Logger log = Logger.getLogger(TcRoleUserDAO.class);

	/**
	 * Applies a role user's edits in a fixed order on one connection; any exception rolls back all
	 * of them, and the exception is logged by message and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public void updateUserData(String role, String username, String oldusername, List<String[]> enterVc,
			List<String[]> leaveVc, Integer projectId) throws Exception {
		Connection conn = null;
		Session session = null;
		try {
			session = super.openSession();
			conn = session.connection();
			// With auto-commit off, the rename and both batches form one unit, which ends in the
			// commit or the rollback below.
			conn.setAutoCommit(false);

			// 判断用户名是否改变了
			if (!username.equals(oldusername)) {
				// The rename must run before the argument updates, because those match rows by the
				// new username; if it ran later, a changed name would match no rows.
				updateUserName(role, oldusername, username, conn, projectId);
			}
			// 修改进入条件
			updateUserData(conn, role, username, enterVc, 0, projectId);

			// 修改离开条件
			updateUserData(conn, role, username, leaveVc, 1, projectId);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			super.closeSession(null, null, conn, session);
		}
	}

	 
	/**
	 * Renames a user within one role and project on the caller's connection; it leaves the commit
	 * to the caller and closes only its own statement.
	 */
	public void updateUserName(String role, String oldName, String newName, Connection conn, Integer projectId)
			throws Exception {
		PreparedStatement stmt = null;
		try {
			String database =super.setDatabase(projectId);
			// The database name from setDatabase and the project id are written into the SQL text;
			// only the two names and the role are bound parameters.
			final String sqlstr = ("Update " + database +".roleuser" + " set username = ?"
					+ " where username = ? and rolename = ?" + " and project_Id= " + projectId);
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.setString(3, role);
			stmt.execute();
		} finally {
			super.closeSession(null, stmt, null, null);
		}
	}

	/**
	 * Sets argValue for each [argName, argValue] pair in data, matching on role, user, argType and
	 * project, and sends all pairs as one JDBC batch. Example: data {["url","x"]} with type 0 sets
	 * argValue "x" on the row whose argName is "url" and whose argType is 0.
	 */
	protected void updateUserData(Connection conn, String roleName, String userName, List<String[]> data, int type,
			int projectId) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// A null list does nothing; an empty list still runs an empty batch.
			if (data == null)
				return;
			// The schema name is built here as testcenter_ plus the id, not through setDatabase,
			// so project 3 targets testcenter_3.roleuser.
			String database = "testcenter_" + projectId;
			final String sqlstr = "update " + database
					+ ".roleuser set argValue = ? where roleName = ? and userName = ? and argType = ? and argName = ? and project_Id = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for (String value[] : data) {
				pstmt.setString(1, value[1]);
				pstmt.setString(2, roleName);
				pstmt.setString(3, userName);
				pstmt.setInt(4, type);
				pstmt.setString(5, value[0]);
				pstmt.setInt(6, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			super.closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Runs the same query as the Integer overload below, but builds the schema as testcenter_ plus
	 * the parsed id, has no ORDER BY and prints the SQL. If projectId is not a number, the generic
	 * handler catches the error and an empty Vector is returned.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Role> getAllRoleUsers(Connection conn, String qstr, String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<Role> allRoleUsers = new Vector();
		Role role = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			int pid = Integer.parseInt(projectId);
			sqlstr
					.append(
							"SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM testcenter_").append(
									pid).append(".role A,testcenter_").append(pid).append(".roleuser B WHERE A.PROJECT_ID=")
					.append(pid);
			if (!"".equals(qstr))
				sqlstr.append(" and a.name like ? or b.uname like ?");
			sqlstr
					.append(" and B.PROJECT_ID=").append(pid).append(
							" and A.NAME = B.ROLENAME AND B.ARGTYPE=?").append(
							" UNION select NAME,'' uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 state FROM testcenter_").append(
							pid).append(".role where PROJECT_ID=").append(pid).append(
							" and not exists (select 1 from testcenter_").append(pid).append(
							".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=").append(pid).append(")");

			pstmt = conn.prepareStatement(sqlstr.toString());
			// The parameter index is 1 when qstr is empty and 3 after the two LIKE patterns, so
			// the argType value always lands on the last placeholder.
			int i = 1;
			if (!"".equals(qstr)) {
				pstmt.setString(i++, '%' + qstr + '%');
				pstmt.setString(i++, '%' + qstr + '%');
			}
			// Only role-user rows with argType 2 are joined. The UNION half adds roles that have
			// no role-user rows at all, with an empty uname and state 0.
			pstmt.setInt(i, 2);
			System.out.println("sql:".concat(sqlstr.toString()));
			rs = pstmt.executeQuery();
			while (rs != null && rs.next()) {
				// Rows are folded by role name, ignoring case. A new Role starts whenever column 1
				// differs from the previous row's name, so a role gets all its users only when its
				// rows arrive next to each other.
				if (role == null || !role.getName().equalsIgnoreCase(rs.getString(1))) {
					role = new Role();
					role.setName(rs.getString("name"));
					role.setEnterCaseName(rs.getString("loginName"));
					role.setLeaveCaseName(rs.getString("logoutName"));
					role.setEnterCaseTable(rs.getString("loginTable"));
					role.setLeaveCaseTable(rs.getString("logoutTable"));
					allRoleUsers.add(role);

				}
				// Roles from the UNION half carry an empty uname, so they are kept with no User
				// added.
				if (rs.getString(2) != null && !rs.getString(2).equals("")) {
					User user = new User(role, rs.getString(2));
					user.setState(rs.getInt("state"));
					role.add(user);
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		// On any failure the roles built so far are returned; errors are printed, not thrown.
		return allRoleUsers;
	}

	/**
	 * 检索所有角色（已加入user和未加入user）
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<Role> getAllRole(Connection conn, Integer projectId) throws SQLException {
		// Maps every role row of the project to a Role with enter and leave names and tables, with
		// no users attached. A SQLException is rethrown after the result set and statement are
		// passed to closeSession.
		String database = super.setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Role> allRoleUsers = new ArrayList<Role>();
		Role role = null;

		StringBuffer sqlstr = new StringBuffer();
		try {
			// get roles
			sqlstr.append("SELECT A.NAME name,A.LOGINNAME loginName,A.loginTable loginTable,"
					+ "A.LOGOUTNAME logoutName,A.logoutTable logoutTable FROM ").append(database).append(
					".role A WHERE A.PROJECT_ID=").append(projectId);
			pstmt = conn.prepareStatement(sqlstr.toString());
			log.info(sqlstr);
			rs = pstmt.executeQuery();
			while (rs != null && rs.next()) {
				role = new Role();
				role.setName(rs.getString("name"));
				role.setEnterCaseName(rs.getString("loginName"));
				role.setLeaveCaseName(rs.getString("logoutName"));
				role.setEnterCaseTable(rs.getString("loginTable"));
				role.setLeaveCaseTable(rs.getString("logoutTable"));
				allRoleUsers.add(role);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			super.closeSession(rs, pstmt, null, null);
		}

		return allRoleUsers;
	}

	/**
	 * 模糊查询（角色和用户）
	 */
	public Vector<Role> getAllRoleUsers(Connection conn, String qstr, Integer projectId) {
		// Fuzzy search by role or user name over the schema given by setDatabase, with the same
		// row folding as the String overload above.
		String database = super.setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<Role> allRoleUsers = new Vector<Role>();
		Role role = null;

		StringBuffer sqlstr = new StringBuffer();
		try {
			// get roles and users
			sqlstr
					.append(
							"SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM ").append(
									database).append(".role A,").append(database).append(".roleuser B WHERE A.PROJECT_ID=")
					.append(projectId);
			if (!"".equals(qstr))
				sqlstr.append(" and a.name like ? or b.uname like ?");
			sqlstr
					.append(" and B.PROJECT_ID=").append(projectId).append(
							" and A.NAME = B.ROLENAME AND B.ARGTYPE=?").append(
							" UNION select NAME,'' uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 state FROM ").append(
							database).append(".role where PROJECT_ID=").append(projectId).append(
							" and not exists (select 1 from ").append(database).append(".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=")
					.append(projectId).append(" ORDER BY NAME)");

			pstmt = conn.prepareStatement(sqlstr.toString());
			int i = 1;
			if (!"".equals(qstr)) {
				pstmt.setString(i++, '%' + qstr + '%');
				pstmt.setString(i++, '%' + qstr + '%');
			}
			pstmt.setInt(i, 2);
			log.debug(sqlstr);
			rs = pstmt.executeQuery();
			while (rs != null && rs.next()) {
				if (role == null || !role.getName().equalsIgnoreCase(rs.getString(1))) {
					role = new Role();
					role.setName(rs.getString("name"));
					role.setEnterCaseName(rs.getString("loginName"));
					role.setLeaveCaseName(rs.getString("logoutName"));
					role.setEnterCaseTable(rs.getString("loginTable"));
					role.setLeaveCaseTable(rs.getString("logoutTable"));
					allRoleUsers.add(role);
				}
				if (rs.getString(2) != null && !rs.getString(2).equals("")) {
					User user = new User(role, rs.getString(2));
					user.setState(rs.getInt("state"));
					role.add(user);
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return allRoleUsers;
	}

}
