/*
 * Stores role definitions and each user's role arguments in per-project role and roleuser tables,
 * reading and writing them over JDBC. Each public method that takes only a project id gets a
 * connection from the Hibernate session set by setSession. It passes that connection to the
 * overload of the same name and closes it in finally, so setSession must run before any of them.
 * roleuser rows carry an argType: 0 for enter arguments, 1 for leave arguments, and 2 for the one
 * row that records a user's membership in a role. Listing and the role case updates find users
 * through those type 2 rows, while argument rows are copied from allcase_set_io by set name.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.IRoleUserDAO;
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
 * Schema names are resolved three ways, depending on the method: the database field, a local taken
 * from setDatabase, or "testcenter_" followed by the numeric project id. Methods used together
 * need these to name the same schema.
 */
public class RoleUserDAO  extends UserInfoDAO implements IRoleUserDAO{
	protected DataSource dataSource = null;
	/**
	 * Source of every wrapper's JDBC connection; while it is null, the wrappers throw
	 * NullPointerException, except getAllRoleUsers(String), which catches it and returns an empty
	 * list.
	 */
	protected Session session = null;
	/**
	 * Schema prefix concatenated ahead of table names in queries that do not compute their own.
	 */
	String database = "";
	public void setUserName(String userName){

		}
	
	public void setProjectId(String projectId){

		}
	Logger log = Logger.getLogger(RoleUserDAO.class);
	
	public void setSession(Session _session){
		session = _session;
	}
	
	
	/**
	 * Applies a list of name/value pairs to existing rows of one argType for the user's role; it
	 * only updates, so a pair whose argName has no row changes nothing and nothing is inserted.
	 */
	protected void updateUserData(Connection conn, User user, Vector<Vector<String>> data, int type,String projectId)throws Exception{
		PreparedStatement pstmt = null;

		try{
			// The project id is parsed while the string is built, so a non-numeric id throws
			// NumberFormatException before prepareStatement; pstmt is then still null and the
			// close in finally is swallowed.
			String sqlstr = "update "+ database +".roleuser set argValue = ? where roleName = ? and userName = ? and argType = ? and argName = ? and project_Id = "+Integer.parseInt(projectId);
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			// Parameters 2 to 4 pick out the user's rows and stay bound for the whole loop; only 1
			// and 5 change per pair.
			pstmt.setString(2, user.getRole().getName());
			pstmt.setString(3, user.getName());	
			pstmt.setInt(4, type);
			Iterator<Vector<String>> iter = data.iterator();
			while(iter.hasNext()){
				// Each pair is [argName, argValue]: ["timeout","30"] sets argValue to 30 on the
				// row whose argName is timeout. Empty data executes nothing.
				Vector<String> nv = (Vector<String>)iter.next();
				pstmt.setString(1, (String)nv.get(1));
				pstmt.setString(5, (String)nv.get(0));		
				pstmt.execute();
			}

		}finally{
			try{pstmt.close();}catch(Exception e){}
		}		
	}
	
	/**
	 * Returns one [argName, argValue] array per matching row, in result order, for argType 0 or 1;
	 * with no match the vector is empty. The local database from setDatabase shadows the field
	 * here.
	 */
	protected Vector<String[]> getUserData(Connection conn, User user, int type,String projectId) throws Exception{
		String database = setDatabase(Integer.parseInt(projectId));
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<String[]> data = new Vector<String[]>();
		
		try{
			String sqlstr = "select argName,argValue from "+ database +".roleuser where roleName = ? and userName = ? and argType = ? and project_Id = "+projectId;
			log.debug(sqlstr);

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, user.getRole().getName());
			pstmt.setString(2, user.getName());		
			pstmt.setInt(3, type);

			rset = pstmt.executeQuery();

			while(rset.next()){
				String[] nv = new String[]{rset.getString("argName"),rset.getString("argValue")};
				data.add(nv);
			}

			return data;
		}finally{
			// The statement is closed before its result set; failures from either close are
			// ignored.
			try{pstmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
	}
	
	Logger logger = Logger.getLogger(RoleUserDAO.class);

	/**
	 * Returns an empty vector after printing the stack trace on any exception, including a
	 * non-numeric project id or a null session.
	 */
	public Vector<Role> getAllRoleUsers(String projectId){
		Connection conn = null;
		Vector<Role> allRoleUsers = new Vector<Role>();
		try{
			conn = session.connection();
			allRoleUsers = getAllRoleUsers(conn,Integer.valueOf(projectId));
			return allRoleUsers;
		}catch(Exception e){
			e.printStackTrace();
			return allRoleUsers;
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
    /**
     * Unlike getAllRoleUsers, exceptions while getting the connection reach the caller; SQL errors
     * in the query are handled inside the overload.
     */
    public Vector<String> getAllRoleNames(String projectId){
    	Connection conn = null;
    	Vector<String> roleNames = new Vector<String>();
    	try{
    		conn = session.connection();
    		roleNames = getAllRoleNames(conn,projectId);
    		return roleNames;
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
    }
	public boolean updateRoleName(String oldName,String newName,String projectId){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			return updateRoleName(oldName,newName,conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
	
	public boolean updateRoleEnter(String name,String enterCaseName,String enterCaseTable,String projectId){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			return updateRoleEnter(name,enterCaseName,enterCaseTable,conn,projectId);
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
	
	public boolean updateRoleLeave(String name,String leaveCaseName,String leaveCaseTable,String projectId){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			return updateRoleLeave(name,leaveCaseName,leaveCaseTable,conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}

	/**
	 * Exceptions from the insert, including NumberFormatException for the project id, propagate
	 * after the connection is closed.
	 */
	public void addRole(String name,String enter,String leave,String enterTable,String leaveTable,String projectId)throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			addRole( name, enter, leave, enterTable, leaveTable, conn, projectId);
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}
	}
	public boolean removeRole(String name,String projectId){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			return removeRole(name,conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
	public boolean addUser(String role,String name,String enterCaseTable,String leaveCaseTable,String projectId){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			addUser(role,name,enterCaseTable,leaveCaseTable,conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}
		return ret;
	}
	public boolean removeUser(String role,String name,String projectId){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			return removeUser(role,name,conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
	
	public void updateUserName(String role,String oldName,String newName,String projectId)throws Exception{
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			updateUserName(role,oldName,newName,conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}

	
	/**
	 * argType 0 selects enter arguments; getUserLeave below does the same with 1.
	 */
	public Vector<String[]> getUserEnter(User user,String projectId)throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			return getUserData(conn,user,0,projectId);
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
        
	}
	
	public String getRolenameByCaseName(String caseName,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			return getRolenameByCaseName(caseName,conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
	
	
	public Vector<String[]> getUserLeave(User user,String projectId) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			return getUserData(conn,user,1,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
		
	}
	
	public void updateUserEnter(User user, Vector<Vector<String>> data,String projectId ) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			updateUserData( conn, user, data, 0,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
	
	public void updateUserLeave(User user, Vector<Vector<String>> data,String projectId ) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			updateUserData( conn, user, data, 1,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}
	
	/**
	 * Passes an empty old name, so the check covers every existing role name except that one.
	 */
	public boolean isRoleNameExit(String rolename,String projectId ){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			return isRoleNameExit(rolename,"",conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}

	public boolean isRoleUserNameExit(String role,String username,String projectId ){
		Connection conn = null;
		boolean ret = true;
		try{
			conn = session.connection();
			return isRoleUserNameExit(role,username,"",conn,projectId);
			
		}finally{
			try{if(conn != null)conn.close();}catch(Exception e){}
		}	
	}	
	
	/**
	 * Inserts positionally: name, numeric project id, enter case name, leave case name, enter
	 * table, leave table, so the column order of the Role table must match these six values.
	 */
	public void addRole(String name,String enter,String leave,String enterTable,String leaveTable,Connection conn,String projectId)
		throws Exception{
		PreparedStatement pstmt = null;
		try{
			String sqlstr = "insert into "+"testcenter_"+Integer.parseInt(projectId)+".Role values (?,?,?,?,?,?)";
			log.debug(sqlstr);

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, Integer.parseInt(projectId));
			pstmt.setString(3, enter);
			pstmt.setString(4, leave);
			pstmt.setString(5,enterTable);
			pstmt.setString(6, leaveTable);
			pstmt.execute();

		}finally{
			try{pstmt.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Creates a user in three inserts: the membership row, then leave arguments, then enter
	 * arguments, each copied from the named case set.
	 */
	public boolean addUser(String role,String name,String enterCaseTable,String leaveCaseTable,Connection conn,String projectId){
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;	
		try{
			// Membership row: argType 2 with 'IDENTITY' as argName, a null value and state 0.
			// getAllRoleUsers and updateRoleEnter/Leave find the user through this row.
			sqlstr = "insert into "+"testcenter_"+Integer.parseInt(projectId)+".roleuser VALUES (?,?,?,?,'IDENTITY',null,0)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.setString(2, role);
			pstmt.setString(3, name);
			pstmt.setInt(4, 2);
			log.debug(sqlstr);
			pstmt.execute();
			pstmt.close();
			
			// Copies each distinct name/value pair of the leave case set as an argType 1 row; a
			// set with no rows inserts nothing.
			sqlstr = "insert into "+"testcenter_"+Integer.parseInt(projectId)+".roleuser select distinct ?,?,?,?,name,value,0 from "+"testcenter_"+Integer.parseInt(projectId)+".allcase_set_io where type="+0+" and set_name = ? and project_Id="+Integer.parseInt(projectId);
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.setString(2, role);
			pstmt.setString(3, name);
			pstmt.setInt(4, 1);
			pstmt.setString(5, leaveCaseTable);
			pstmt.execute();
			pstmt.close();
			
			// Same copy for the enter case set, stored as argType 0.
			sqlstr = "insert into "+"testcenter_"+Integer.parseInt(projectId)+".roleuser select distinct ?,?,?,?,name,value,0 from "+"testcenter_"+Integer.parseInt(projectId)+".allcase_set_io where type="+0+" and set_name = ? and project_Id="+Integer.parseInt(projectId);
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.setString(2, role);
			pstmt.setString(3, name);
			pstmt.setInt(4, 0);
			pstmt.setString(5, enterCaseTable);
			pstmt.execute();
			pstmt.close();
		}catch(SQLException se){
			ret = false;
			se.printStackTrace();
		}finally{
			try{pstmt.close();}catch(Exception e){}
		}	
		return ret;
	}
	
	/**
	 * Collects distinct role names; on an SQL error it returns whatever was read before the
	 * failure.
	 */
	public Vector<String> getAllRoleNames(Connection conn,String projectId){
		Statement stmt = null;
		ResultSet rset = null;
		int i = 0;
		Vector<String> roleNames = new Vector<String>();
		try{
			stmt = conn.createStatement();
			String sqlstr = "select distinct name from "+ database +".role where project_Id = "+Integer.parseInt(projectId);
			log.debug(sqlstr);
			
			rset = stmt.executeQuery(sqlstr);
			
			while(rset.next()){
				roleNames.add(rset.getString(1));
			}
			
			return roleNames;
		}catch(SQLException se){
			se.printStackTrace();
			return roleNames;
		}finally{
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
		}
	}
	
	/**
	 * An empty search string adds no name filter.
	 */
	public Vector<Role> getAllRoleUsers(Connection conn,Integer projectId){
		return getAllRoleUsers(conn,"",projectId);
	}
	/**
	 * 
	 * @param conn
	 * @param qstr 全局搜索字符
	 * @param projectId
	 * @return
	 */
	public Vector<Role> getAllRoleUsers(Connection conn,String qstr,Integer projectId){
		// Builds Role objects with their users from one UNION query, returning the roles built so
		// far if an error occurs.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Role role = null;
		StringBuffer sqlstr = new StringBuffer();
        Vector<Role> allRoleUsers = new Vector<Role>();
		User user = null;
        try{
        	// The first half of the union joins each role to its argType 2 rows, one per user; the
        	// second half adds roles that have no roleuser rows at all, with a null uname and
        	// state 0, so empty roles still appear.
        	sqlstr.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,") 
			      .append("A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM ")
			      .append(database).append(".role A,")
			      .append(database).append(".roleuser B WHERE A.PROJECT_ID=")
			      .append(projectId);
        	if(!"".equals(qstr))
        		sqlstr.append(" and a.name like ? or b.uname like ?");//TODO 如果能大小写不敏感就好了
        	sqlstr.append(" and B.PROJECT_ID=").append(projectId)
			      .append(" and A.NAME = B.ROLENAME AND B.ARGTYPE=?")//argtype 2
			      .append(" UNION select NAME,NULL uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 FROM ")
			      .append(database).append(".role where PROJECT_ID=").append(projectId)
			      .append(" and not exists (select 1 from ")
			      .append(database).append(".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=").append(projectId)
			      .append(" ORDER BY NAME)");

        	pstmt = conn.prepareStatement(sqlstr.toString());
        	// Parameter numbers depend on the search text: with it, the two LIKE patterns take 1
        	// and 2 and argType goes to 3; without it, argType is parameter 1.
        	int i = 1;
        	if(!"".equals(qstr)){
        		// The search text is wrapped for a contains match, so "adm" becomes "%adm%".
        		pstmt.setString(i++, new StringBuilder().append('%').append(qstr).append('%').toString());
        		pstmt.setString(i++, new StringBuilder().append('%').append(qstr).append('%').toString());
        	}
			pstmt.setInt(i, 2);
			log.debug(sqlstr);
		    rs = pstmt.executeQuery();
			while(rs != null && rs.next()){
				// A new Role starts whenever the first column differs, ignoring case, from the
				// current role's name. Rows of one role must therefore arrive next to each other,
				// or the role is added twice.
				if(role == null || !role.getName().equalsIgnoreCase(rs.getString(1))){
	        		role = new Role();
	        		role.setName(rs.getString("name"));
	                role.setEnterCaseName(rs.getString("loginName"));
	        		role.setLeaveCaseName(rs.getString("logoutName"));
	        		role.setEnterCaseTable(rs.getString("loginTable"));
	        		role.setLeaveCaseTable(rs.getString("logoutTable"));            		
	        		allRoleUsers.add(role);            		
				}
				
				// A null or empty uname comes from a role without users; the role is kept with no
				// User added.
				if(rs.getString(2)!= null && !rs.getString(2).equals("")){
					user = new User(role,rs.getString(2));
					user.setState(rs.getInt("state"));
					role.add(user);
				}
			}
        }catch(SQLException se){
        	se.printStackTrace();

        } catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{pstmt.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}
        return allRoleUsers;
	}
	
	/**
	 * Counts distinct user names over all argTypes for the role; returns 0 when nothing matches or
	 * after any error.
	 */
	public int getRoleUserCount(String role,Connection conn,String projectId){
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sqlstr = new StringBuffer();
		int count = 0;
        try{
        	sqlstr.append("select count(distinct username) count from ")
        		  .append(database).append(".roleUser where rolename =? and project_Id = ?");
        	pstmt = conn.prepareStatement(sqlstr.toString());
        	pstmt.setString(1, role);
        	pstmt.setInt(2, Integer.parseInt(projectId));
		    rs = pstmt.executeQuery();
			// A count query yields one row, so the loop assigns at most once.
			while(rs != null && rs.next()){
				count = rs.getInt("count");            		
			}
        }catch(SQLException se){
        	se.printStackTrace();

        } catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{rs.close();}catch(Exception e){}
			try{pstmt.close();}catch(Exception e){}
		}
        return count;
	}
	
	/**
	 * Returns the first role whose enter or leave table equals tableName, or null when none does.
	 * If several roles use the table, which one comes back depends on the database's row order.
	 */
	public String getRolenameByCaseName(String tableName,Connection conn,String projectId) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
	    try{
		    sqlstr = "select name from "+ database +".role where (logInTable = ? or logOutTable = ?) and project_Id = ?";
		    pstmt = conn.prepareStatement(sqlstr);
		    pstmt.setString(1, tableName);
		    pstmt.setString(2, tableName);
		    pstmt.setInt(3, Integer.parseInt(projectId));
		    log.debug(sqlstr);
		
		    rset = pstmt.executeQuery();
		    if(rset.next()){
			    return rset.getString(1);
		    }
		    return null;
		
	    }finally{
		    try{if(pstmt != null)pstmt.close();}catch(Exception e){}
		    try{if(rset != null)rset.close();}catch(Exception e){}
	    }
	}
	
	/**
	 * The caller owns conn and must close it; this overload leaves it open.
	 */
	public Vector<String[]> getUserEnter(User user,Connection conn,String projectId) throws Exception{
		return getUserData(conn,user,0,projectId);
	}
	
	
	public Vector<String[]> getUserLeave(User user,Connection conn,String projectId) throws Exception{
		return getUserData(conn,user,1,projectId);
	}
	
	/**
	 * Matches rolename while excluding oldname, so a rename check that passes the current name as
	 * oldname finds no clash when the name is unchanged. An SQL error also returns false, which
	 * reads the same as "no clash".
	 */
	public boolean isRoleNameExit(String rolename,String oldname,Connection conn,String projectId ){
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean ret = true;
		try{
			String sqlstr = "select * from "+"testcenter_"+Integer.parseInt(projectId)+".role " +
					" where  name = ? and name<>? and project_Id= "+Integer.parseInt(projectId);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rolename);
			stmt.setString(2, oldname);
			rset = stmt.executeQuery();
			if(rset.next()){
				return true;
			}
			return false;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				rset.close();
				stmt.close();
			}catch(Exception e){ }
		}
		return false;
	}
	/**
	 * Same check for a user within a role; a row of any argType counts as a match.
	 */
	public boolean isRoleUserNameExit(String role,String username,String oldname,Connection conn,String projectId ){
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean ret = true;
		try{
			String sqlstr = "select * from "+"testcenter_"+Integer.parseInt(projectId)+".roleuser " +
					" where  rolename = ? and username=? and username<>? and project_Id= "+Integer.parseInt(projectId);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, role);
			stmt.setString(2, username);
			stmt.setString(3, oldname);
			rset = stmt.executeQuery();
			if(rset.next()){
				return true;
			}
			return false;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				rset.close();
				stmt.close();
			}catch(Exception e){ }
		}
		return false;
	}
	/**
	 * Deletes the role row and then every roleuser row of that role, membership and arguments
	 * alike. If the first delete fails, the second is skipped and false is returned.
	 */
	public boolean removeRole(String name,Connection conn,String projectId){
		PreparedStatement pstmt = null;
		String database = setDatabase(Integer.parseInt(projectId));
		boolean ret = true;
		try{

			String sqlstr = "delete from  "+database+".role where name =? and project_id ="+projectId;
			log.debug(sqlstr);

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,name);
			pstmt.execute();
			pstmt.close();

			sqlstr = "delete from "+ database +".roleuser where rolename = ? and project_Id = "+projectId;
			log.debug(sqlstr);

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1,name);
			pstmt.execute();
		}catch(SQLException se){
			ret = false;
			se.printStackTrace();
		}finally{
			try{pstmt.close();}catch(Exception e){}
		}
		return ret;		
	}
	/**
	 * Removes every row of the user under the role, the membership row included, so the user
	 * disappears from getAllRoleUsers.
	 */
	public boolean removeUser(String role,String name,Connection conn,String projectId){
		PreparedStatement stmt = null;
		boolean ret = true;
		try{


			String sqlstr = "delete from  "+database+".roleuser where rolename = ? and username = ? and project_Id = "+Integer.parseInt(projectId);
			log.debug(sqlstr);

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, role);
			stmt.setString(2, name);
			stmt.execute();

		}catch(SQLException se){
			ret = false;
			se.printStackTrace();
		}finally{
			try{stmt.close();}catch(Exception e){}
		}	
		return ret;		
	}
	
	/**
	 * Points the role at a new enter case, then rebuilds every member's enter arguments from that
	 * case set.
	 */
	public boolean updateRoleEnter(String name,String enterCaseName,String enterCaseTable,Connection conn,String projectId){
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean ret = true;

		try{

			String sqlstr = "Update "+ database +".role set loginName = ?,loginTable = ? where project_Id = "+Integer.parseInt(projectId)+" and name = ? ";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, enterCaseName);
			pstmt.setString(2, enterCaseTable);
			pstmt.setString(3, name);
			pstmt.execute();
			pstmt.close();

			int i;

			// Members are read from the argType 2 rows, which the delete below leaves untouched.
			sqlstr = " select distinct userName from "+ database +".roleuser where project_ID = "+Integer.parseInt(projectId)+" and roleName = ? and argType = ? ";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, 2);

			rs = pstmt.executeQuery();

			Vector<String> users = new Vector<String>();
			while(rs.next()){
				users.add(rs.getString(1));
			}
			rs.close();
			pstmt.close();

			// Drops all argType 0 rows of the role for every user at once, before rebuilding them
			// per user.
			sqlstr = "delete from "+ database +".roleuser where roleName = ? and argType = ? and project_Id = "+Integer.parseInt(projectId);
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, 0);
			pstmt.execute();
			pstmt.close();


			// project_Id is taken from the source rows. Parameters 1 (role), 3 (argType 0) and 4
			// (set name) stay fixed, and 2 is set per user. For example, two users and a set with
			// three distinct pairs give two executions and six rows. With no members, the old
			// arguments are deleted and nothing is inserted.
			sqlstr = "insert into "+ database +".roleuser select distinct project_Id,?,?,?,name,value,0 from "+database+".allcase_set_io where type="+0+" and project_Id = "+Integer.parseInt(projectId)+" and set_name =?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(3, 0);
			pstmt.setString(4, enterCaseTable);
			for(i=0; i< users.size(); i++){
				pstmt.setString(2, (String)users.get(i));			
				pstmt.execute();
			}
			log.debug(sqlstr);
			pstmt.close();
		    
		}catch(SQLException se){
			logger.debug("修改进入角色用例失败:",se);
			ret = false;
		}finally{
			try{pstmt.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}	
		return ret;
	}
	/**
	 * Mirror of updateRoleEnter for leave arguments (argType 1), taking the schema from
	 * setDatabase.
	 */
	public boolean updateRoleLeave(String name,String leaveCaseName,String leaveCaseTable,Connection conn,String projectId){
		String database = setDatabase(Integer.parseInt(projectId));
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean ret = true;

		try{
			String sqlstr = "Update "+ database +".role set logoutName = ?,logoutTable = ? where name = ? and project_Id = "+projectId;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, leaveCaseName);
			pstmt.setString(2, leaveCaseTable);
			pstmt.setString(3, name);
			log.debug(sqlstr);
			pstmt.execute();

			int i;

			sqlstr = " select userName from "+ database +".roleuser where roleName = ? and argType = ? and project_Id = "+projectId;
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, 2);

			rs = pstmt.executeQuery();
			Vector<String> users = new Vector<String>();
			while(rs.next()){
				users.add(rs.getString(1));
			}

			rs.close();
			pstmt.close();

			sqlstr = "delete from "+ database + ".roleuser where roleName = ? and argType = ? and project_Id =" +projectId;
			System.out.println("sql:"+sqlstr);
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(2, 1);
			pstmt.execute();

			sqlstr = "insert into "+ database +".roleuser select distinct project_Id,?,?,?,name,value,0 from "+database+".allcase_set_io where type="+0+" and project_Id = "+projectId+" and set_Name = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setInt(3, 1);
			pstmt.setString(4, leaveCaseTable);
			for(i=0; i< users.size(); i++){
				pstmt.setString(2, (String)users.get(i));			
				pstmt.execute();
			}

		}catch(SQLException se){
			logger.debug("修改离开角色用例失败",se);
			se.printStackTrace();
			ret = false;
		}finally{
			try{pstmt.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}	
		return ret;
	}
	
	/**
	 * Renames the role in both tables so that role.name and roleuser.rolename stay equal. The join
	 * in getAllRoleUsers and every rolename filter rely on that match.
	 */
	public boolean updateRoleName(String oldName,String newName,Connection conn,String projectId){
		PreparedStatement pstmt = null;
		boolean ret = true;

		try{

			String sqlstr = "Update "+ database +".role set name = ? where project_Id = "+Integer.parseInt(projectId)+" and name = ?";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			logger.debug(sqlstr);
			pstmt.execute();
			pstmt.close();

			sqlstr = "Update "+ database +".roleuser set rolename = ? where project_Id = "+Integer.parseInt(projectId)+" and rolename = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			logger.debug(sqlstr);
			pstmt.execute();

		}catch(SQLException se){
			logger.debug("\u4fee\u6539\u89d2\u8272\u540d\u5931\u8d041\ufffd7",se);
			ret = false;
		}finally{
			try{pstmt.close();}catch(Exception e){}
		}	
		return ret;
	}
	public void updateUserEnter(User user, Vector<Vector<String>> data,Connection conn,String projectId ) throws Exception{
		updateUserData( conn, user, data, 0,projectId);
	}
	
	public void updateUserLeave(User user, Vector<Vector<String>> data,Connection conn,String projectId ) throws Exception{
		updateUserData( conn, user, data, 1,projectId);
	}

	/**
	 * Renames the user on every row under the role, across all argTypes. It does no clash check,
	 * so a caller can use isRoleUserNameExit first; exceptions propagate.
	 */
	public void updateUserName(String role,String oldName,String newName,Connection conn,String projectId)throws Exception{

		String database = setDatabase(Integer.parseInt(projectId));
		PreparedStatement stmt = null;
		boolean ret = true;
		try{

			String sqlstr = "Update "+ database +".roleuser set username = ? where username = ? and rolename = ? and project_Id= "+projectId;

			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.setString(3, role);
			stmt.execute();

		}finally{
			try{stmt.close();}catch(Exception e){}
		}
	}
	@Override
	public Vector<Role> getAllRoleUsers(Connection conn, String qstr,
			String projectId) {
		return null;
	}
	public void setDatabase(Integer projectId) {
		
	}

}
