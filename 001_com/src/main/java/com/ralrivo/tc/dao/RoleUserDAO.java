/*
 * Reads and writes roles and their users in per-project tables. Each role row holds an enter case
 * and a leave case with their tables. Each roleuser row holds one argument name/value of a user
 * under a role, tagged by an argType: 0 for enter arguments, 1 for leave arguments, and 2 for the
 * marker row addUser writes per user. Public methods without a Connection borrow one from the
 * Hibernate session given to setSession, delegate to the overload that takes a Connection, and
 * close it in a finally block. Most SQL takes its schema from the database field, so setDatabase
 * must run first, while addRole, addUser and the two exists checks derive the schema from
 * projectId through projectSchema. When a role's enter or leave table changes, the matching user
 * rows are deleted and copied again from allcase_set_io for each user holding a marker row.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.model.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;


/**
 * Inherits setDatabase(int) from UserInfoDAO; the schema name it returns is kept in database and
 * prefixed to most table names below.
 */
public class RoleUserDAO extends UserInfoDAO implements IRoleUserDAO {	
	protected DataSource dataSource = null;	
	/**
	 * Source of the JDBC connection for every overload without a Connection parameter; it stays
	 * null until setSession runs.
	 */
	protected Session session = null;
	/**
	 * Schema prefix for most queries; it stays empty until one of the setDatabase methods stores a
	 * value.
	 */
	String database = "";	
		
	/**
	 * Unboxes the id, so a null Integer throws NullPointerException before any lookup.
	 */
	public void setDatabase(Integer projectId) {
		database = super.setDatabase(projectId.intValue());
	}
	// callers pass an int, which binds here rather than to setDatabase(Integer)
	@Override
	public String setDatabase(int projectId) {
		// Keeps the looked-up name for later queries and also returns it to the caller.
		database = super.setDatabase(projectId);
		return database;
	}
	public void setUserName(String userName) {
	}

	public void setProjectId(String projectId) {
	}	
		/**
		 * Logger that records the SQL text of each statement at debug level.
		 */
		Logger log = Logger.getLogger(RoleUserDAO.class);
	public RoleUserDAO() {
		
	}

	/**
	 * Must be called before any overload without a Connection, since each of those asks this
	 * session for its connection.
	 */
	public void setSession(Session _session) {
		session = _session;
	}

	/**
	 * Runs one UPDATE per entry of data on the user's rows of one argType; rows that do not exist
	 * are not created, and an empty data vector runs nothing. SQL errors propagate after the
	 * statement is closed.
	 */
	protected void updateUserData(Connection conn,User user, Vector<Vector<String>> data,
			int type,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		try {				
			// Parameters are numbered by their place in the SQL: 1 is the new value and 5 the
			// argument name, the only two that change per entry.
			String sqlstr = new StringBuilder("update ").append(this.database).append(".roleuser set ").
					append("argValue = ? where roleName = ? and userName = ?").
					append(" and argType = ? and argName = ? and project_Id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			// Role name, user name, argType and project id are bound once and stay bound for every
			// execute in the loop.
			pstmt.setString(2,user.getRole().getName());
			pstmt.setString(3,user.getName());
			pstmt.setInt(4,type);
			pstmt.setString(6,projectId);
			// Each inner vector is read as [argName, argValue] and needs at least two elements;
			// e.g. ["timeout", "30"] sets argValue to 30 on the row whose argName is timeout.
			for (Iterator<Vector<String>> iter = data.iterator(); iter.hasNext(); ) {
				Vector<String> nv = iter.next();
				pstmt.setString(1,nv.get(1));
				pstmt.setString(5,nv.get(0));
				pstmt.execute();
			}
		} finally {
			// Close errors are swallowed so they cannot replace an exception thrown in the try
			// block.
			try {pstmt.close();} catch (Exception e) {}			
		}
	}
		
	/**
	 * Returns each [argName, argValue] pair stored for the user under its role for one argType and
	 * project; callers pass 0 for enter and 1 for leave. No match gives an empty vector, and SQL
	 * errors propagate.
	 */
	protected Vector<String[]> getUserData(Connection conn,User user,int type,String projectId) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<String[]> data = new Vector<String[]>();
		try {
			String sqlstr = new StringBuilder("select argName,argValue from ").append(database).
					append(".roleuser where roleName = ? and userName = ?").
					append(" and argType = ? and project_Id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,user.getRole().getName());
			pstmt.setString(2,user.getName());
			pstmt.setInt(3,type);
			pstmt.setString(4,projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String[] nv = new String[2];
				nv[0] = rset.getString("argName");
				nv[1] = rset.getString("argValue");
				data.add(nv);
			}
		} finally {
			try {pstmt.close();} catch (Exception e) {}
			try {rset.close();} catch (Exception e) {}
		}
		return data;
	}
	/**
	 * Second logger, used for the failure messages of the role update methods.
	 */
	Logger logger = Logger.getLogger(RoleUserDAO.class);

	
	/**
	 * Catches every exception, including NumberFormatException from a non-numeric projectId,
	 * prints it and returns the empty vector, so a failure looks like a project without roles.
	 */
	public Vector<Role> getAllRoleUsers(String projectId) {
		Connection conn = null;
		Vector<Role> allRoleUsers = new Vector<Role>();;
		try { 
			conn = session.connection();
			allRoleUsers=getAllRoleUsers(conn,Integer.parseInt(projectId));
 		} catch (Exception e) {
 			e.printStackTrace();			
 		} finally {
 			try { if (conn != null) conn.close(); } catch (Exception e) {}
 		}
		return allRoleUsers;		
	}
	
	/**
	 * Has no catch because the delegate handles SQLException itself and returns the names read so
	 * far.
	 */
	public Vector<String> getAllRoleNames(String projectId) {
		Connection conn = null;
		Vector<String> roleNames = new Vector<String>();
		try {
			conn = session.connection();
			roleNames = getAllRoleNames(conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return roleNames;
	}

	/**
	 * The flag is false only when one of the two rename statements threw SQLException.
	 */
	public boolean updateRoleName(String oldName, String newName,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();
			ret = updateRoleName(oldName,newName,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * Returns false when any step of the enter-side rebuild threw SQLException.
	 */
	public boolean updateRoleEnter(String name, String enterCaseName,
			String enterCaseTable,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();
			ret = updateRoleEnter(name,enterCaseName,enterCaseTable,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}		
		return ret;
	}

	/**
	 * Returns false when any step of the leave-side rebuild threw SQLException.
	 */
	public boolean updateRoleLeave(String name, String leaveCaseName,
			String leaveCaseTable,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();
			ret = updateRoleLeave(name,leaveCaseName,leaveCaseTable,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}		
		return ret;
	}
	
	/**
	 * SQL errors and a non-numeric projectId propagate to the caller, unlike the wrappers that
	 * return a flag.
	 */
	public void addRole(String name, String enter, String leave,
			String enterTable,String leaveTable,String projectId) throws Exception {
		Connection conn = null;				
		try {
			conn = session.connection();			
			addRole(name,enter,leave,enterTable,leaveTable,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}		
	}

	/**
	 * False means one of the two deletes threw SQLException.
	 */
	public boolean removeRole(String name,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();			
			ret = removeRole(name,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return ret;		
	}

	/**
	 * False means one of the three inserts threw SQLException.
	 */
	public boolean addUser(String role,String name,String enterCaseTable,
			String leaveCaseTable,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();			
			ret = addUser(role,name,enterCaseTable,leaveCaseTable,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * False means the delete threw SQLException.
	 */
	public boolean removeUser(String role, String name,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();
			ret = removeUser(role,name,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * SQL errors propagate, because the delegate does not catch them.
	 */
	public void updateUserName(String role, String oldName, String newName,String projectId) throws Exception {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();
			updateUserName(role,oldName,newName,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}		
	}

	/**
	 * argType 0 selects the user's enter arguments.
	 */
	public Vector<String[]> getUserEnter(User user,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			return getUserData(conn,user,0,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}				
		}
	}
	/**
	 * Returns the role whose loginTable or logoutTable equals caseName, or null when none does.
	 */
	public String getRolenameByCaseName(String caseName,String projectId) throws Exception {
		Connection conn = null;		
		try {
			conn = session.connection();
			return getRolenameByCaseName(caseName,conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}				
		}
	}

	/**
	 * argType 1 selects the user's leave arguments.
	 */
	public Vector<String[]> getUserLeave(User user,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			return getUserData(conn,user,1,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}				
		}
	}

	/**
	 * Writes the enter (argType 0) values of the user; see updateUserData.
	 */
	public void updateUserEnter(User user, Vector<Vector<String>> data,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			updateUserData(conn,user,data,0,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}				
		}
		
	}

	/**
	 * Writes the leave (argType 1) values of the user; see updateUserData.
	 */
	public void updateUserLeave(User user, Vector<Vector<String>> data,String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			updateUserData(conn,user,data,1,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}				
		}
		
	}
	/**
	 * Passes an empty old name, so the check reports whether any role of that name exists in the
	 * project; an empty rolename can never match.
	 */
	public boolean isRoleNameExit(String rolename,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();
			return isRoleNameExit(rolename, "",conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}		
	}

	/**
	 * Passes an empty old name, so the check reports whether the user already exists under that
	 * role in the project.
	 */
	public boolean isRoleUserNameExit(String role, String username,String projectId) {
		Connection conn = null;				
		boolean ret = true;
		try {
			conn = session.connection();
			return isRoleUserNameExit(role, username, "",conn,projectId);
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}		
	}

	/**
	 * Inserts positionally as name, projectId, enter case, leave case, enter table, leave table,
	 * so the Role table's column order must match. No user rows are written here; addUser does
	 * that.
	 */
	public void addRole(String name, String enter, String leave,
			String enterTable,String leaveTable,Connection conn,String projectId) throws Exception {				
		PreparedStatement pstmt = null;
		try {				
			// projectSchema rejects a non-numeric projectId with NumberFormatException before any
			// SQL runs.
			String sqlstr = new StringBuilder("insert into ").append(projectSchema(projectId))
					.append(".Role values (?,?,?,?,?,?)").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);					
			pstmt.setString(1,name);					
			pstmt.setString(2,projectId);
			pstmt.setString(3,enter);
			pstmt.setString(4,leave);
			pstmt.setString(5, enterTable);
			pstmt.setString(6, leaveTable);
			pstmt.execute();					
		} finally {
	 		try {pstmt.close();} catch (Exception e) {}			
		}
	}

	/**
	 * Writes three groups of roleuser rows in order: the argType 2 marker, which getAllRoleUsers
	 * and the role update methods look for, then leave arguments as argType 1, then enter
	 * arguments as argType 0. Both argument groups are copied from allcase_set_io.
	 */
	public boolean addUser(String role, String name,String enterCaseTable,String leaveCaseTable,Connection conn,String projectId) {
		PreparedStatement pstmt = null;
		String sqlstr = null;		
		boolean ret = true;
		try {				
			sqlstr = new StringBuilder("insert into ").append(projectSchema(projectId))
					.append(".roleuser VALUES (?,?,?,?,'IDENTITY',NULL,0)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,projectId);
			pstmt.setString(2,role);
			pstmt.setString(3, name);
			pstmt.setInt(4,2);//type=2: input script config					
			log.debug(sqlstr);					
			pstmt.execute();
			pstmt.close();
			// Copies each distinct name/value pair of type 0 from the set named by leaveCaseTable,
			// stamping it with this project, role, user and argType 1; e.g. a set holding three
			// distinct pairs yields three rows.
			sqlstr = new StringBuilder("insert into ").append(projectSchema(projectId))
					.append(".roleuser select distinct ?,?,?,?,name,value,0 from ").
					append(projectSchema(projectId)).append(".")
					.append("allcase_set_io where type=").append(0).
					append(" and set_name = ?").
					append(" and project_Id=?").toString();				
			log.debug(sqlstr);	
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,projectId);
			pstmt.setString(2,role);
			pstmt.setString(3,name);
			pstmt.setInt(4,1);
			pstmt.setString(5,leaveCaseTable);
			pstmt.setString(6,projectId);
			pstmt.execute();					
			pstmt.close();

			// Same copy for enterCaseTable; the SQL text matches the previous one, and only the
			// bound argType (0) and set name differ.
			sqlstr = new StringBuilder("insert into ").append(projectSchema(projectId))
					.append(".roleuser select distinct ?,?,?,?,name,value,0 from ").
					append(projectSchema(projectId)).append(".")
					.append("allcase_set_io where type=").append(0).
					append(" and set_name = ?").
					append(" and project_Id=?").toString();			
			
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,projectId);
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
			try {pstmt.close();} catch (Exception e) {}
		}
		
		return ret;
	}

	/**
	 * Returns the distinct role names of the project in the order the database gives. On
	 * SQLException it prints the error and returns whatever names were read before it.
	 */
	public Vector<String> getAllRoleNames(Connection conn,String projectId) {		
		Statement stmt = null;
		ResultSet rset = null;
		Vector<String> roleNames = new Vector<String>();
		try {
			String sqlstr = new StringBuilder("select distinct name from ").append(database).
				append(".role where project_Id = ?").toString();
			log.debug(sqlstr);				
			PreparedStatement pstmt = conn.prepareStatement(sqlstr);
			// stmt keeps a reference so the finally block can close the prepared statement.
			stmt = pstmt;
			pstmt.setString(1, projectId);
			rset = pstmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				roleNames.add(rset.getString(1));    				
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {stmt.close();} catch (Exception e) {}
			try {rset.close();} catch (Exception e) {}
		}
		return roleNames;
	}
	/**
	 * An empty filter adds no LIKE clause, so only the argType parameter is bound.
	 */
	public Vector<Role> getAllRoleUsers(Connection conn,Integer projectId) {
		return getAllRoleUsers(conn,"",projectId);
	}
	/**
	 * Builds one Role per role name with its enter/leave cases and tables, and attaches a User,
	 * with its state, for each user that has a marker row.
	 */
	public Vector<Role> getAllRoleUsers(Connection conn,String qstr,Integer projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<Role> allRoleUsers = new Vector<Role>();		
		StringBuffer sqlstr = new StringBuffer();		
		try {			
			// The first branch joins each role to its users' argType 2 marker rows, one row per
			// user. The UNION branch adds roles with no roleuser rows, with a null user name and
			// state 0.
			sqlstr.append(new StringBuilder("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,").
				append("A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM ").append(database).
				append(".role A,").append(database).
				append(".roleuser B WHERE A.PROJECT_ID='").append(projectId).append("'").toString());
			// A non-empty qstr adds two LIKE placeholders ahead of the argType one, which shifts
			// that parameter's index.
			if(!"".equals(qstr))
				sqlstr.append(" and a.name like ? or b.uname like ?");
			sqlstr.append(new StringBuilder(" and B.PROJECT_ID=").append(projectId).
				append(" and A.NAME = B.ROLENAME AND B.ARGTYPE=?").
				append(" UNION select NAME,NULL uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 FROM ").
					append(database).append(".role where PROJECT_ID=").append(projectId).
					append(" and not exists (select 1 from ").append(database).
					append(".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=").
					append(projectId).append(" ORDER BY NAME)").toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			// With qstr "adm" both LIKE slots get "%adm%" and i ends at 3 for argType; with an
			// empty qstr argType is parameter 1.
			int i=1;
			if(!"".equals(qstr)){
				pstmt.setString(i++, new StringBuilder().append('%').append(qstr).append('%').toString());
				pstmt.setString(i++, new StringBuilder().append('%').append(qstr).append('%').toString());
			}			
			pstmt.setInt(i, 2);
						
			log.debug(sqlstr);
		    rs = pstmt.executeQuery();
		    Role role = null;
		    // rows come ordered by role name; start a new Role whenever the name changes
		    while(rs!= null && rs.next()){
		    	// Names compare case-insensitively, so adjacent rows for "Admin" and "admin" fill
		    	// a single Role.
		    	if (role == null || !role.getName().equalsIgnoreCase(rs.getString(1))) {
		    		role = new Role();
		    		role.setName(rs.getString("name"));
		    		role.setEnterCaseName(rs.getString("loginName"));
		    		role.setLeaveCaseName(rs.getString("logoutName"));
		    		role.setEnterCaseTable(rs.getString("loginTable"));
		    		role.setLeaveCaseTable(rs.getString("logoutTable"));	    		    		
		    		allRoleUsers.add(role);
		    		
		    	}
		    	// Rows from the UNION branch carry no user name and add no User, so such a role
		    	// ends with an empty user list.
		    	if(rs.getString(2)!=null && !rs.getString(2).equals("")){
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
			try {pstmt.close();} catch (Exception e) {}
			try {rs.close();} catch (Exception e) {}
		}
		return allRoleUsers;		
	}
	
	/**
	 * Counts distinct user names across all argTypes of the role, so a user with marker, enter and
	 * leave rows counts once. Returns 0 when the query fails.
	 */
	public int getRoleUserCount(String role, Connection conn, String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		StringBuffer sqlstr = new StringBuffer();
		try {
			sqlstr.append(new StringBuilder("select count(distinct username) count from ")
				.append(database).append(".roleUser where rolename =? and project_Id = ?")
				.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, role);
			pstmt.setString(2, projectId);
			rs = pstmt.executeQuery();
			// The count query yields one row, and the loop keeps its value.
			while (rs != null && rs.next())
				count = rs.getInt("count");
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {rs.close();} catch (Exception e) {}
			try {pstmt.close();} catch (Exception e) {}
		}
		return count;
	}
	
	
	/**
	 * Matches the given string against both loginTable and logoutTable. If several roles match,
	 * the first row returned wins; no match gives null, and SQL errors propagate.
	 */
	public String getRolenameByCaseName(String tableName, Connection conn, String projectId) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			sqlstr = new StringBuilder("select name from ").append(database).
					append(".role where (logInTable = ? or logOutTable = ?)").
					append(" and project_Id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,tableName);
			pstmt.setString(2,tableName);
			pstmt.setString(3,projectId);
			log.debug(sqlstr);
			rset = pstmt.executeQuery();
			if (rset.next()) {				
				return rset.getString(1);				
			}
		} finally {
			try { if (pstmt != null) pstmt.close(); } catch (Exception e){}
			try { if (rset != null) rset.close(); } catch (Exception e){}
		}
		return null;
	}	
	/**
	 * Enter arguments (argType 0) on a caller-owned connection, which stays open.
	 */
	public Vector<String[]> getUserEnter(User user, Connection conn, String projectId) throws Exception {
		return getUserData(conn, user, 0, projectId);
	}
	/**
	 * Leave arguments (argType 1) on a caller-owned connection, which stays open.
	 */
	public Vector<String[]> getUserLeave(User user, Connection conn, String projectId) throws Exception {
		return getUserData(conn,user,1, projectId);
	}
	/**
	 * The name<>? clause lets a rename check skip the role's current name. Rolename "QA" with
	 * oldname "QA" can never match and gives false, while "QA" with oldname "Test" gives true if
	 * QA exists. An SQLException also gives false, the same answer as not found.
	 */
	public boolean isRoleNameExit(String rolename, String oldname,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean ret = true;
		try {						
			String sqlstr = new StringBuilder("select * from ").append(projectSchema(projectId))
					.append(".role ").append(" where ").append(" name = ?")
					.append(" and name<>?")
					.append(" and project_Id= ?").toString();			
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rolename);
			stmt.setString(2, oldname);
			stmt.setString(3, projectId);
			rset = stmt.executeQuery();		
			if(rset.next()){
				return true;
			}
			else{
				return false;
			}			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		finally {			
			try { rset.close(); stmt.close(); } catch (Exception e) {}
		}
		
	}

	/**
	 * Same pattern for a user under a role: username "bob" with oldname "bob" gives false, and
	 * with oldname "" it gives true if bob has any row under the role.
	 */
	public boolean isRoleUserNameExit(String role, String username, String oldname,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean ret = true;
		try {
			String sqlstr = new StringBuilder("select * from ").append(projectSchema(projectId))
					.append(".roleuser").append(" where ")
					.append(" rolename = ? and username=?")
					.append(" and username<>? and project_Id= ?").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, role);
			stmt.setString(2, username);
			stmt.setString(3, oldname);
			stmt.setString(4, projectId);
			rset = stmt.executeQuery();		
			if(rset.next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			
			try { rset.close(); stmt.close(); } catch (Exception e) {}
		}
		
	}

	/**
	 * Deletes the role row, then every roleuser row of that role in the project, so no user data
	 * is left pointing at a missing role. Returns false if either delete throws SQLException.
	 */
	public boolean removeRole(String name,Connection conn,String projectId) {		
		PreparedStatement pstmt = null;
		boolean ret = true;
		try {
			String sqlstr = new StringBuilder("delete from  ").append(database).
				append(".role where name =? and project_id =?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setString(2, projectId);
			pstmt.execute();
			pstmt.close();
			sqlstr = new StringBuilder("delete from ").append(database).
					append(".roleuser where rolename = ? and project_Id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setString(2, projectId);
			pstmt.execute();
		} catch (SQLException se) {			
			se.printStackTrace();
			ret = false;
		} finally {
			try {pstmt.close();} catch (Exception e) {}			
		}
		return ret;
	}

	
	/**
	 * Removes all of the user's rows under that role, both the marker and the arguments.
	 */
	public boolean removeUser(String role, String name, Connection conn,String projectId) {		
		PreparedStatement stmt = null;
		boolean ret = true;
		try {			
			String sqlstr = new StringBuilder("delete from  ").append(database).
				append(".roleuser where rolename = ?").
				append(" and username = ? and project_Id = ?").toString();
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, role);
			stmt.setString(2, name);
			stmt.setString(3, projectId);
			stmt.execute();			
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {stmt.close();} catch (Exception e) {}			
		}
		return ret;
	}

	/**
	 * Four steps in order: set the role's loginName and loginTable, collect users holding the
	 * argType 2 marker, delete all argType 0 rows of the role, then copy the new enter table's
	 * type 0 pairs from allcase_set_io for each collected user. The markers survive the delete, so
	 * users stay attached to the role.
	 */
	public boolean updateRoleEnter(String name, String enterCaseName,String enterCaseTable,Connection conn,String projectId) {		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean ret = true;
		try {
			String sqlstr = new StringBuilder("Update ").append(database).
					append(".role set loginName = ?,loginTable = ? where project_Id = ?").
					append(" and name = ? ").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,enterCaseName);
			pstmt.setString(2,enterCaseTable);
			pstmt.setString(3,projectId);
			pstmt.setString(4,name);
			pstmt.execute();
			pstmt.close();
						
			sqlstr = new StringBuilder(" select distinct userName from ").
					append(database).append(".roleuser where project_ID = ?").
					append(" and roleName = ? and argType = ? ").toString();			
			log.debug(sqlstr);			
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,projectId);
			pstmt.setString(2,name);
			pstmt.setInt(3,2);
			rs = pstmt.executeQuery();
			Vector<String> users = new Vector<String>();
			while(rs.next())
				users.add(rs.getString(1));
			rs.close();
			pstmt.close();

			sqlstr = new StringBuilder("delete from ").append(database).
					append(".roleuser where roleName = ? and argType = ? and project_Id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,name);
			pstmt.setInt(2,0);
			pstmt.setString(3,projectId);
			pstmt.execute();
			pstmt.close();

			// project_Id comes from the allcase_set_io row, which the where clause pins to
			// projectId; parameter 2, the user name, is rebound per user.
			sqlstr = new StringBuilder("insert into ").append(database).
					append(".roleuser select distinct project_Id,?,?,?,name,value,0 from ").
					append(database).append(".allcase_set_io where type=").append(0).
					append(" and project_Id = ? and set_name =?").
					toString();			
			log.debug(sqlstr);			
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,name);
			pstmt.setInt(3,0);
			pstmt.setString(4,projectId);
			pstmt.setString(5,enterCaseTable);
			// One insert per user; e.g. two users and a set of four distinct pairs give eight
			// rows. With no marker rows, the enter rows are deleted and none are written back.
			for(int i=0;i<users.size();i++){
				pstmt.setString(2, users.get(i));
				pstmt.execute();
			}
			log.debug(sqlstr);
			pstmt.close();			
		} catch (SQLException se) {
			// Failures are logged at debug level and reported as false.
			logger.debug("\u4fee\u6539\u8fdb\u5165\u89d2\u8272\u7528\u4f8b\u5931\u8d25:", se);
			ret = false;
		} finally {
			try {pstmt.close();} catch (Exception e) {}
			try {rs.close();} catch (Exception e) {}
		}
		return ret;
	}
	
	/**
	 * Leave-side counterpart of updateRoleEnter: updates logoutName and logoutTable, deletes the
	 * role's argType 1 rows, then rebuilds them from the new leave table for each user holding a
	 * marker row.
	 */
	public boolean updateRoleLeave(String name, String leaveCaseName,
			String leaveCaseTable,Connection conn,String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean ret = true;
		try {
			String sqlstr = new StringBuilder("Update ").append(database).
					append(".role set logoutName = ?,logoutTable = ? where name = ? and project_Id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,leaveCaseName);
			pstmt.setString(2,leaveCaseTable);
			pstmt.setString(3,name);
			pstmt.setString(4,projectId);
			log.debug(sqlstr);
			pstmt.execute();
			sqlstr = new StringBuilder(" select userName from ").append(database).
					append(".roleuser where roleName = ? and argType = ? and project_Id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,name);
			pstmt.setInt(2,2);
			pstmt.setString(3,projectId);
			rs = pstmt.executeQuery();
			Vector<String> users = new Vector<String>();
			while(rs.next())
				users.add(rs.getString(1));
			rs.close();
			pstmt.close();

			sqlstr = new StringBuilder("delete from ").append(database).
					append(".roleuser where roleName = ? and argType = ? and project_Id =?").toString();
			System.out.println(new StringBuilder("sql:").append(sqlstr).toString());
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,name);
			pstmt.setInt(2,1);
			pstmt.setString(3,projectId);
			pstmt.execute();
			
			// Same copy as for enter arguments, but each row is stamped argType 1 (parameter 3).
			sqlstr = new StringBuilder("insert into ").append(database).
					append(".roleuser select distinct project_Id,?,?,?,name,value,0 from ").
					append(database).append(".allcase_set_io where type=").append(0).
					append(" and project_Id = ? and set_Name = ?").
					toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,name);
			pstmt.setInt(3,1);
			pstmt.setString(4,projectId);
			pstmt.setString(5,leaveCaseTable);
			for(int i=0;i<users.size();i++){
				pstmt.setString(2,users.get(i));
				pstmt.execute();
			}
			pstmt.close();			
		} catch (SQLException se) {
			logger.debug("\u4fee\u6539\u79bb\u5f00\u89d2\u8272\u7528\u4f8b\u5931\u8d25", se);
			se.printStackTrace();
			ret = false;
		} finally {
			try {pstmt.close();} catch (Exception e) {}
			try {rs.close();} catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * Renames the role row, then sets rolename on every roleuser row of the old name in the
	 * project so its users follow it. Returns false on SQLException; no duplicate-name check
	 * happens here.
	 */
	public boolean updateRoleName(String oldName, String newName,Connection conn,String projectId) {		
		PreparedStatement pstmt = null;
		boolean ret = true;
		try {
			String sqlstr = new StringBuilder("Update ").append(database).
					append(".role set name = ? where project_Id = ?")
					.append(" and name = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,newName);
			pstmt.setString(2,projectId);
			pstmt.setString(3,oldName);
			logger.debug(sqlstr);
			pstmt.execute();
		        pstmt.close();
			sqlstr = new StringBuilder("Update ").append(database).
					append(".roleuser set rolename = ? where project_Id = ?").
					append(" and rolename = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,newName);
			pstmt.setString(2,projectId);
			pstmt.setString(3,oldName);
			logger.debug(sqlstr);
			pstmt.execute();
		} catch (SQLException se) {
			logger.debug("\u4fee\u6539\u89d2\u8272\u540d\u5931\u8d041\ufffd7", se);
			ret = false;
		} finally {
			try {pstmt.close();} catch (Exception e) {}
		}
		return ret;		
	}

	/**
	 * Enter-side update on a caller-owned connection, which stays open.
	 */
	public void updateUserEnter(User user, Vector<Vector<String>> data,
			Connection conn,String projectId) throws Exception {		
		updateUserData(conn,user,data,0,projectId);
	}

	/**
	 * Leave-side update on a caller-owned connection, which stays open.
	 */
	public void updateUserLeave(User user, Vector<Vector<String>> data,
			Connection conn,String projectId) throws Exception {
		updateUserData(conn,user,data,1,projectId);
		
	}

	/**
	 * Renames the user on every roleuser row under that role and project, marker and arguments
	 * alike. SQL errors propagate to the caller.
	 */
	public void updateUserName(String role, String oldName, String newName,
			Connection conn,String projectId) throws Exception {
		PreparedStatement stmt = null;
		boolean ret = true;
		try {			
			String sqlstr = new StringBuilder("Update ").append(database)
					.append(".roleuser set username = ?")
					.append(" where username = ?")
					.append(" and rolename = ?")
					.append(" and project_Id= ?").toString();
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.setString(3, role);
			stmt.setString(4, projectId);
			stmt.execute();
		} finally {
			try {stmt.close();} catch (Exception e) {}			
		}
	}
	/**
	 * Builds the schema from the project id; e.g. "7" gives testcenter_7.
	 */
	private static String projectSchema(String projectId) {
		// The parsed value is discarded; the call only makes non-numeric ids fail with
		// NumberFormatException before they reach a table name.
		Integer.parseInt(projectId);
		return "testcenter_" + projectId;
	}

	public Vector<Role> getAllRoleUsers(Connection conn, String qstr,
			String projectId) {
		
		return null;
	}


}
