/*
 * Stores roles and their users for a project in the role and roleuser tables, and reads them back.
 * Each public method without a Connection parameter takes a JDBC connection from the Hibernate
 * session set by setSession and passes it to the overload that takes one; most of these close the
 * connection in a finally block. In roleuser, argType 0 rows hold a user's enter parameters,
 * argType 1 rows hold leave parameters, and argType 2 rows are the identity row that marks a user
 * as belonging to a role. Enter and leave rows are copied from a named case set in allcase_set_io
 * when a user is added or when a role's enter or leave table changes. Failures are either thrown
 * or printed and reported as false or as an empty result.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.IRoleUserDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.model.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RoleUserDAO extends UserInfoDAO implements IRoleUserDAO {
	protected DataSource dataSource = null;
	/**
	 * Every wrapper method gets its connection from this session. It stays null until setSession
	 * runs, so setSession must be called before any wrapper.
	 */
	protected Session session = null;
	/**
	 * Joined with a dot in front of every table name when the SQL strings below are built, rather
	 * than bound as a parameter.
	 */
	private String database = "";
	
	public void setUserName(String s) {	
	}
	public void setProjectId(String propectId) {
	
	}
	
	public void setSession(Session s) {
		session = s;
	}
	/**
	 * Updates argValue on existing roleuser rows for the user's role and name, the given argType
	 * and the project. Each element of data is a pair whose index 0 is the argument name and index
	 * 1 the new value, so every element needs at least two entries. For example, data
	 * [[a,1],[b,2]] with type 0 runs two updates, for argName a and then b. Names that match no
	 * row change nothing and insert nothing, and empty data runs no statement.
	 */
	protected void updateUserData(Connection conn, User user, Vector<Vector<String>> data, int type,String projectId)
			throws Exception {
		PreparedStatement pstmt = null;
		try {
			String sqlstr = "update " + database + ".roleuser set argValue = ? where roleName = ? and userName = ? and argType = ? and argName = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			// Parameters 2, 3, 4 and 6 are bound once and keep their values for every execute in
			// the loop. Only 1 and 5 change per element.
			pstmt.setString(2, user.getRole().getName());
			pstmt.setString(3, user.getName());
			pstmt.setInt(4, type);
			pstmt.setString(6, projectId);
			Iterator<Vector<String>> iter = data.iterator();
			while (iter.hasNext()) {
				Vector<String> nv = iter.next();
				pstmt.setString(1, nv.get(1));
				pstmt.setString(5, nv.get(0));
				pstmt.execute();
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Returns one two-element array [argName, argValue] per roleuser row matching the user's role
	 * and name, the argType and the project. The callers below pass 0 for enter and 1 for leave.
	 * No matching rows gives an empty Vector, and SQL errors are thrown after the statement and
	 * result set are closed.
	 */
	protected Vector<String[]> getUserData(Connection conn, User user, int type,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<String[]> data = new Vector<String[]>();
		try {
			String sqlstr = "select argName,argValue from " + database
					+ ".roleuser where roleName = ? and userName = ? and argType = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, user.getRole().getName());
			pstmt.setString(2, user.getName());
			pstmt.setInt(3, type);
			pstmt.setString(4, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String[] nv = new String[] { rset.getString("argName"),rset.getString("argValue") };
				data.add(nv);
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
			try {
				rset.close();
			} catch (Exception ignore) {
			}
		}
		return data;
	}

	/**
	 * Log4j logger that the role update methods use for their SQL text and their failures.
	 */
	Logger logger = Logger.getLogger(RoleUserDAO.class);

	/**
	 * On any exception, including one from a session that was never set, prints the trace and
	 * returns an empty Vector instead of throwing.
	 */
	public Vector<Role> getAllRoleUsers(String projectId) {
		Connection conn = null;
		Vector<Role> allRoleUsers = new Vector<Role>();
		try {
			conn = session.connection();
			return getAllRoleUsers(conn,projectId);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
			return allRoleUsers;
		}
	}

	/**
	 * Like the wrappers that follow, it closes the connection in finally and ignores errors from
	 * the close. Exceptions from the delegate reach the caller after the close. Most delegates
	 * catch SQLException themselves, so their failures show up as false or as an empty result.
	 */
	public Vector<String> getAllRoleNames(String projectId) {
		Connection conn = null;
		Vector<String> roleNames = new Vector<String>();
		try {
			conn = session.connection();
			roleNames = getAllRoleNames(conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return roleNames;
	}

	public boolean updateRoleName(String oldName, String newName,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = updateRoleName(oldName, newName, conn ,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	public boolean updateRoleEnter(String name, String enterCaseName,String enterCaseTable,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = updateRoleEnter(name, enterCaseName, enterCaseTable, conn ,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	public boolean updateRoleLeave(String name, String leaveCaseName,String leaveCaseTable,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = updateRoleLeave(name, leaveCaseName, leaveCaseTable, conn, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	/**
	 * Unlike most wrappers, a failing insert is thrown to the caller rather than reported as
	 * false.
	 */
	public void addRole(String name, String enter, String leave, String enterTable ,String leaveTable, String projectId) throws Exception{
		Connection conn = null;
		try {
			conn = session.connection();
			addRole(name, enter, leave,enterTable ,leaveTable, conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	public boolean removeRole(String name,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = removeRole(name, conn, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	/**
	 * Returns false when any of the three inserts done by the Connection overload raises an
	 * SQLException.
	 */
	public boolean addUser(String role, String name,String enterCaseTable,String leaveCaseTable,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = addUser(role, name,enterCaseTable,leaveCaseTable ,conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	public boolean removeUser(String role, String name,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = removeUser(role, name, conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}
	
	/**
	 * Exceptions from the update are thrown to the caller after the connection is closed.
	 */
	public void updateUserName(String role ,String oldName,String newName,String projectId) throws Exception{
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			updateUserName(role,oldName,newName,conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
	
	}

	/**
	 * Reads argType 0 rows, the same rows that updateUserEnter writes and updateRoleEnter
	 * rebuilds.
	 */
	public Vector<String[]> getUserEnter(User user,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			return getUserData(conn, user, 0, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}

	}
	public String getRolenameByCaseName(String caseName,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			return getRolenameByCaseName(caseName, conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Reads argType 1 rows, the same rows that updateUserLeave writes and updateRoleLeave
	 * rebuilds.
	 */
	public Vector<String[]> getUserLeave(User user,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			return getUserData(conn, user, 1, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	public void updateUserEnter(User user, Vector<Vector<String>> data,String projectId)
			 throws Exception{
		Connection conn = null;
		try {
			conn = session.connection();
			updateUserData(conn, user, data, 0, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	public void updateUserLeave(User user, Vector<Vector<String>> data,String projectId)
			throws Exception{
		Connection conn = null;
		try {
			conn = session.connection();
			updateUserData(conn, user, data, 1, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Passes an empty string as the name to exclude. A failed query also yields false.
	 */
	public boolean isRoleNameExit(String rolename,String projectId) {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = isRoleNameExit(rolename, "", conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}
	public boolean isRoleUserNameExit(String role,String username,String projectId){
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = isRoleUserNameExit(role, username, "", conn,projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	/**
	 * Inserts values by position in the order name, project id, enter case name, leave case name,
	 * enter table, leave table, so the role table's columns must follow that order. A failing
	 * insert throws, and the statement is closed in finally.
	 */
	public void addRole(String name, String enter, String leave,String enterTable,String leaveTable ,
			Connection conn,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		try {
			String sqlstr = "insert into " + database
					+ ".Role values (?,?,?,?,?,?)";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setString(2, projectId);
			pstmt.setString(3, enter);
			pstmt.setString(4, leave);
			pstmt.setString(5, enterTable);
			pstmt.setString(6, leaveTable);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Runs three inserts in order: the identity row, the leave rows and then the enter rows. For
	 * example, a leave set with 2 distinct name/value pairs and an enter set with 3 adds 1 + 2 + 3
	 * = 6 roleuser rows.
	 */
	public boolean addUser(String role, String name , String enterCaseTable , String leaveCaseTable ,
			Connection conn,String projectId) {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "insert into " + database
					+ ".roleuser VALUES (?,?,?,?,'IDENTITY',NULL,0)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, role);
			pstmt.setString(3, name);
			pstmt.setInt(4, 2);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();
			pstmt.close();
			
			// Copies each distinct name/value pair of the type 0 rows in set leaveCaseTable for
			// this project as argType 1 rows of the user, each with state 0.
			sqlstr = "insert into " + database	+ ".roleuser select distinct ?,?,?,?,name,value,0 from "+ database + ".allcase_set_io where type="+0+" and set_name = ? and project_Id=?";//用例表
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, role);
			pstmt.setString(3, name);
			pstmt.setInt(4, 1);
			pstmt.setString(5, leaveCaseTable);
			pstmt.setString(6, projectId);
			pstmt.execute();
			pstmt.close();
			// Same copy as above, but from enterCaseTable and stored as argType 0.
			sqlstr = "insert into " + database
					+ ".roleuser select distinct ?,?,?,?,name,value,0 from "
					+ database
					+ ".allcase_set_io where type="+0+" and set_name = ? and project_Id=?";//用例表
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, role);
			pstmt.setString(3, name);
			pstmt.setInt(4, 0);
			pstmt.setString(5, enterCaseTable);
			pstmt.setString(6, projectId);
			pstmt.execute();
			pstmt.close();
			
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	/**
	 * Returns the distinct role names of the project in the order the query delivers them. On
	 * SQLException, prints the trace and returns whatever names were read so far.
	 */
	public Vector<String> getAllRoleNames(Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Vector<String> roleNames = new Vector<String>();
		try {
			String sqlstr = "select distinct name from " + database
					+ ".role where project_Id = ?";
			System.out.println("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				roleNames.add(rset.getString(1));
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
			try {
				rset.close();
			} catch (Exception ignore) {
			}
		}
		return roleNames;
	}

	/**
	 * Passes an empty filter, so no LIKE condition or LIKE parameters are added.
	 */
	public Vector<Role> getAllRoleUsers(Connection conn,String projectId) {
		return getAllRoleUsers(conn, "",projectId);
	}

	/**
	 * The first branch joins each role to its users' argType 2 rows, giving one row per user with
	 * that user's state. The UNION branch adds roles that have no roleuser rows, with a null user
	 * name and state 0. Errors are printed, and the roles built so far are returned.
	 */
	public Vector<Role> getAllRoleUsers(Connection conn, String qstr ,String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<Role> allRoleUsers = new Vector<Role>();
		StringBuffer sqlstr = new StringBuffer();
		try {
			
			sqlstr.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM ")
					.append(database).append(".role A,roleuser B WHERE A.PROJECT_ID=?");
			// A non-empty qstr adds two LIKE placeholders right after the first project id. This
			// shifts every later parameter index by two.
			if(!"".equals(qstr)){
				sqlstr.append(" and a.name like ? or b.uname like ?");
			}
			sqlstr.append(" and B.PROJECT_ID=?")
					.append(" and A.NAME = B.ROLENAME AND B.ARGTYPE=?")			
			        .append(" UNION select NAME,NULL uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 FROM ")
					.append(database)
					.append(".role where PROJECT_ID=? and not exists (select 1 from ")
					.append(database)
					.append(".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=? ORDER BY NAME,uname)");
			pstmt = conn.prepareStatement(sqlstr.toString());
			// Binding trace: with qstr "" the parameters are 1 projectId, 2 projectId, 3 the int
			// 2, 4 projectId, 5 projectId. With qstr "ab" they are 1 projectId, 2 "%ab%", 3
			// "%ab%", 4 projectId, 5 the int 2, 6 projectId, 7 projectId.
			int i = 1;
			pstmt.setString(i++, projectId);
			if (!"".equals(qstr)) {
				pstmt.setString(i++, '%'+qstr+'%');
				pstmt.setString(i++, '%'+qstr+'%');
			}
			pstmt.setString(i++, projectId);
			pstmt.setInt(i++, 2);
			pstmt.setString(i++, projectId);
			pstmt.setString(i, projectId);
			System.out.println("sql:" + sqlstr.toString());
			rs = pstmt.executeQuery();
			// A new Role starts whenever column 1 differs, ignoring case, from the current role's
			// name. Rows of one role must therefore arrive next to each other, or that role is
			// added to the list more than once.
			Role role = null;
			while ((rs != null) && (rs.next())) {
				if ((role == null)
						|| (! role.getName().equalsIgnoreCase(rs.getString(1)))) {
					role = new Role();
					role.setName(rs.getString("name"));
					role.setEnterCaseName(rs.getString("loginName"));
					role.setLeaveCaseName(rs.getString("logoutName"));
					role.setEnterCaseTable(rs.getString("loginTable"));
					role.setLeaveCaseTable(rs.getString("logoutTable"));
					allRoleUsers.add(role);					
				}
				// Rows from the UNION branch have a null user name, so roles without users get no
				// User. For other rows, state comes from the user's argType 2 row.
				if ((rs.getString(2) != null) && (!rs.getString(2).equals(""))) {
					User user = new User(role,rs.getString(2));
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
			} catch (Exception ignore) {
			}
			try {
				rs.close();
			} catch (Exception ignore) {
			}
		}
		return allRoleUsers;
	}

	/**
	 * Returns the name of the first role whose login or logout case name equals caseName, or null
	 * when there is none. Only caseName is bound, and projectId is not used in the query.
	 */
	public String getRolenameByCaseName(String caseName, Connection conn,
			String projectId) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			sqlstr = "select name from " + database
					+ ".role where loginname = ? or logoutname = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, caseName);
			pstmt.setString(2, caseName);
			System.out.println("sql:" + sqlstr);
			rset = pstmt.executeQuery();
			if (rset.next())
				return rset.getString(1);
			else
				return null;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ignore) {
			}
			try {
				if (rset != null)
					rset.close();
			} catch (Exception ignore) {
			}
		}

	}

	public Vector<String[]> getUserEnter(User user, Connection conn,String projectId) throws Exception {
		return getUserData(conn, user, 0, projectId);
	}

	public Vector<String[]> getUserLeave(User user, Connection conn,String projectId) throws Exception {
		return getUserData(conn, user, 1,projectId);
	}

	/**
	 * True when a role in the project has the name rolename and that name differs from oldname. A
	 * rename can therefore pass the current name so the role itself does not count. Returns false
	 * when there is no row or when an SQLException is caught.
	 */
	public boolean isRoleNameExit(String rolename, String oldname,
			Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean ret = true;
		try {
			String sqlstr = "select * from " + database
					+ ".role  where  name = ? and name<>? and project_Id= ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rolename);
			stmt.setString(2, oldname);
			stmt.setString(3, projectId);
			rset = stmt.executeQuery();
			if (rset.next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rset.close();
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Same check within one role: true when the role already has a user named username other than
	 * oldname in the project, and false otherwise or on SQLException.
	 */
	public boolean isRoleUserNameExit(String role ,String username , String oldname,
			Connection conn,String projectId){
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean ret = true;
		try {
			String sqlstr = "select * from " + database
					+ ".roleuser where  rolename = ? and username=? and username<>? and project_Id= ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, role);
			stmt.setString(2, username);
			stmt.setString(3, oldname);
			stmt.setString(4, projectId);
			rset = stmt.executeQuery();
			if (rset.next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rset.close();
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	
	}

	/**
	 * Deletes the role row, then every roleuser row under that role name in the project, covering
	 * identity, enter and leave rows alike. Returns false on SQLException.
	 */
	public boolean removeRole(String name,Connection conn,String projectId) {
		PreparedStatement pstmt = null;
		boolean ret = true;
		try {
			String sqlstr = "delete from  " + database
					+ ".role where name =? and project_id =?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setString(2, projectId);
			pstmt.execute();
			pstmt.close();
			sqlstr = "delete from " + database
					+ ".roleuser where rolename = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setString(2, projectId);
			pstmt.execute();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
			
		}
		return ret;
	}

	/**
	 * Deletes all of the user's rows under this role in the project, whatever their argType, which
	 * includes the identity row.
	 */
	public boolean removeUser(String role, String name,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		boolean ret = true;
		try {
			String sqlstr = "delete from  " + database
					+ ".roleuser where rolename = ? and username = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, role);
			stmt.setString(2, name);
			stmt.setString(3, projectId);
			stmt.execute();
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	/**
	 * Sets the role's enter case name and table, then rebuilds every user's enter parameters from
	 * the new table. The steps are: collect users from the argType 2 rows, delete all argType 0
	 * rows of the role, then insert fresh rows per user. The user list is collected before
	 * anything is deleted so the loop knows whom to refill. On SQLException it logs at debug
	 * level, skips the remaining steps and returns false.
	 */
	public boolean updateRoleEnter(String name, String enterCaseName,String enterCaseTable,Connection conn,String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean ret = true;
		try {
			String sqlstr = "Update " + database + ".role set loginName = ?,loginTable = ? where project_Id = ? and name = ? ";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, enterCaseName);
			pstmt.setString(2, enterCaseTable);
			pstmt.setString(3, projectId);
			pstmt.setString(4, name);
			pstmt.execute();
			pstmt.close();
			sqlstr = " select distinct userName from " + database
					+ ".roleuser where project_ID = ? and roleName = ? and argType = ? ";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, name);
			pstmt.setInt(3, 2);
			rs = pstmt.executeQuery();
			Vector<String> users = new Vector<String>();
			while (rs.next())
				users.add((String) rs.getString(1));
			rs.close();
			pstmt.close();

			// Removes the enter rows of all of the role's users in a single statement.
			sqlstr = "delete from " + database
					+ ".roleuser where roleName = ? and argType = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, 0);
			pstmt.setString(3, projectId);
			pstmt.execute();
			pstmt.close();

			// project_Id is taken from the allcase_set_io rows, which are filtered to projectId,
			// so the inserted rows carry that project. Only parameter 2, the user name, changes
			// inside the loop. For example, 2 users and a set with 3 distinct pairs insert 6 rows,
			// while a role with no users ends with no enter rows at all.
			sqlstr = "insert into "
					+ database
					+ ".roleuser select distinct project_Id,?,?,?,name,value,0 from "
					+ database
					+ ".allcase_set_io where type=" + 0 + " and project_Id = ? and set_name =?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(3, 0);
			pstmt.setString(4, projectId);
			pstmt.setString(5, enterCaseTable);
			for(int i=0;i<users.size();i++) {	
				pstmt.setString(2, (String) users.get(i));
				pstmt.execute();
			}
			System.out.println(".......sqlstr:" + sqlstr);
			pstmt.close();

		} catch (SQLException se) {
			logger.debug("修改进入角色用例失败:", se);
			ret = false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
			try {
				rs.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	/**
	 * Mirror of updateRoleEnter for the leave side. It sets logoutName and logoutTable, deletes
	 * the role's argType 1 rows, and refills them per argType 2 user from leaveCaseTable.
	 * SQLException is logged and printed, and the method returns false.
	 */
	public boolean updateRoleLeave(String name, String leaveCaseName,String leaveCaseTable,Connection conn,String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean ret = true;
		try {
			String sqlstr = "Update " + database
					+ ".role set logoutName = ?,logoutTable = ? where name = ? and project_Id = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, leaveCaseName);
			pstmt.setString(2, leaveCaseTable);
			pstmt.setString(3, name);
			pstmt.setString(4, projectId);
			System.out.println("sql:" + sqlstr);
			pstmt.execute();

			sqlstr = " select userName from " + database
					+ ".roleuser where roleName = ? and argType = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, 2);
			pstmt.setString(3, projectId);
			rs = pstmt.executeQuery();
			Vector<String> users = new Vector<String>();
			while (rs.next())
				users.add((String) rs.getString(1));
			rs.close();
			pstmt.close();

			sqlstr = "delete from " + database
					+ ".roleuser where roleName = ? and argType = ? and project_Id =?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, 1);
			pstmt.setString(3, projectId);
			pstmt.execute();

			// Each execute copies the distinct pairs of the leave set for one user. Parameters 1,
			// 3, 4 and 5 stay bound across the loop.
			sqlstr = "insert into "
					+ database
					+ ".roleuser select distinct project_Id,?,?,?,name,value,0 from "
					+ database
					+ ".allcase_set_io where type=" + 0 + " and project_Id = ? and set_Name = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(3, 1);
			pstmt.setString(4, projectId);
			pstmt.setString(5, leaveCaseTable);
			for(int i=0;i<users.size();i++) {
				
				pstmt.setString(2, (String) users.get(i));
				pstmt.execute();
			}
			pstmt.close();
		} catch (SQLException se) {
			logger.debug("修改离开角色用例失败", se);
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
			try {
				rs.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	/**
	 * Renames the role in the role table, then in every roleuser row of the project, so the role
	 * keeps its users and parameters under the new name. Returns false on SQLException.
	 */
	public boolean updateRoleName(String oldName, String newName,Connection conn ,String projectId) {
		PreparedStatement pstmt = null;
		boolean ret = true;
		try {
			String sqlstr = "Update " + database + ".role set name = ? where project_Id = ? and name = ?";
			System.out.println("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, projectId);
			pstmt.setString(3, oldName);
			logger.debug(sqlstr);
			pstmt.execute();
			pstmt.close();

			sqlstr = "Update " + database
					+ ".roleuser set rolename = ? where project_Id = ? and rolename = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, projectId);
			pstmt.setString(3, oldName);
			logger.debug(sqlstr);
			pstmt.execute();
		} catch (SQLException se) {
			logger.debug("\u4fee\u6539\u89d2\u8272\u540d\u5931\u8d041\ufffd7", se);
			ret = false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
		return ret;
	}

	public void updateUserEnter(User user, Vector<Vector<String>> data,
			Connection conn,String projectId) throws Exception{
		updateUserData(conn, user, data, 0, projectId);
	}

	public void updateUserLeave(User user, Vector<Vector<String>> data,
			Connection conn,String projectId) throws Exception{
		updateUserData(conn, user, data, 1,projectId);
	}
	/**
	 * Renames the user in every roleuser row under this role and project, so the identity row and
	 * the parameter rows keep matching one another. Exceptions are thrown to the caller.
	 */
	public void updateUserName(String role,String oldName,String newName,Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		boolean ret = true;
		try {
			String sqlstr = "Update " + database + ".roleuser set username = ? where username = ? and rolename = ? and project_Id= ?";
			System.out.println("sql:" + sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.setString(3, role);
			stmt.setString(4, projectId);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}
	}


	@Override
	public int getRoleUserCount(String role, Connection conn, String projectId) {
		return 0;
	}

	@Override
	public Vector<Role> getAllRoleUsers(Connection conn, Integer projectid) {
		return null;
	}

}
