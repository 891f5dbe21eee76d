/*
 * Updates and reads role/user data in per-project role and roleuser tables. The public
 * updateUserData opens its own session, turns off auto-commit, and in one transaction renames the
 * user if the name changed, then writes input arguments (argType 0) and decision-output arguments
 * (argType 1). It commits at the end or rolls back on any exception. The two getAllRoleUsers
 * overloads join roles to users with ARGTYPE 2, add roles that have no users through a UNION, and
 * fold consecutive rows into Role objects with User children. getAllRole lists roles without
 * users.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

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
	Logger log = Logger.getLogger(TcRoleUserDAO.class);
	
	@Override
	public void updateUserData(String role,String username,String oldusername,List<String[]> enterVc,List<String[]> leaveVc,Integer projectId)throws Exception
	{
		Connection conn = null;	
		Session session = null;
		
		try {
			
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// The rename must run first, because the argument updates below match on the new
			// username.
			if (!username.equals(oldusername))
			{
				//修改用户名称
				updateUserName(role,oldusername,username,conn,projectId);
			}
			
			//更新角色用户输入参数
			updateUserData(conn,role,username,enterVc,0,projectId);

			//更新角色用户决策输出参数
			updateUserData(conn,role,username,leaveVc,1,projectId);
			
			conn.commit();	
		}catch (Exception ex)
		{
			// Any failure from the rename or either batch undoes all three steps together.
			conn.rollback();	
			log.error(ex.getMessage());
			throw ex;
		}finally
		{
			closeSession(null,null,conn,session);
			
		}
		
	}

	@Override
	public void updateUserName(String role,String oldName,String newName,Connection conn,Integer projectId)
	throws Exception
	{
		PreparedStatement stmt = null;
		
		try {
			String database = setDatabase(projectId);
		
			// projectId is concatenated into the SQL text, while the names are bound as
			// parameters.
			String sqlstr = "Update ".concat(database).concat(".roleuser set username = ? where username = ? and rolename = ? and project_Id= "+projectId);
			
			log.debug(sqlstr);
			
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.setString(3, role);
			stmt.execute();
		}finally
		{
			closeSession(null,stmt,null,null);
		}
	}
		
	/**
	 * Each array holds {argName, argValue}; for example, {"timeout","30"} sets argValue 30 where
	 * argName is timeout and argType equals type. A null list returns before any statement is
	 * prepared.
	 */
	protected void updateUserData(Connection conn,String roleName, String userName,List<String[]> data,int type,int projectId)
	throws Exception
	{
		PreparedStatement pstmt = null;
		
		try {
			if (data == null)
				return;
			
			// Builds the schema name directly, so projectId 12 gives testcenter_12, instead of
			// calling setDatabase.
			String database  = "testcenter_".concat(String.valueOf(projectId));
			
			String sqlstr = "update ".concat(database).concat(".roleuser set argValue = ? where roleName = ? and userName = ? and argType = ? and argName = ? and project_Id = ?");
			
			log.debug(sqlstr);
			
			pstmt = conn.prepareStatement(sqlstr);
			
			for (String[] value : data)
			{
				pstmt.setString(1, value[1]);
				pstmt.setString(2, roleName);
				pstmt.setString(3, userName);
				pstmt.setInt(4, type);
				pstmt.setString(5, value[0]);
				pstmt.setInt(6, projectId);
				pstmt.addBatch();
			}
			
			pstmt.executeBatch();
		}
		finally {
			closeSession(null,pstmt,null,null);
		}
		
	}
	
	public Vector<Role> getAllRoleUsers(Connection conn,String qstr,String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<Role> allRoleUsers = new Vector<Role>();
		StringBuffer sqlstr = new StringBuffer();
		
		try {
			String id = String.valueOf(Integer.parseInt(projectId));
			// 得到所有角色及对应用户
			sqlstr
			.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM testcenter_".concat(id)+".role A,testcenter_").append(id).append(".roleuser B WHERE A.PROJECT_ID='").append(id).append("'");
			// The two LIKE placeholders are added only for a non-empty qstr, which shifts the
			// ARGTYPE placeholder from index 1 to index 3; the counter i tracks this.
			if (!"".equals(qstr))			
				sqlstr.append(" and a.name like ? or b.uname like ?");
			// The UNION branch returns each role that has no roleuser rows, with a NULL user name
			// and state 0.
			sqlstr.append(" and B.PROJECT_ID='").append(id).append("' and A.NAME = B.ROLENAME AND B.ARGTYPE=?")
			.append(" UNION select NAME,NULL uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 FROM testcenter_").append(id)
			.append(".role where PROJECT_ID='").append(id).append("' and not exists (select 1 from testcenter_").append(id)
			.append(".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID='").append(id)
			.append("' ORDER BY NAME)");
						
			pstmt = conn.prepareStatement(sqlstr.toString());
			
			int i=1;
			if (!"".equals(qstr))
			{
				pstmt.setString(i++, '%'+qstr+'%');
				pstmt.setString(i++, '%'+qstr+'%');
			}
			// Only user rows with ARGTYPE 2 join the first branch.
			pstmt.setInt(i, 2);
			System.out.println("sql:"+sqlstr.toString());
			rs = pstmt.executeQuery();
			Role role = null;
			
			while (rs != null && rs.next()) {
				// A new Role starts whenever the name changes (compared case-insensitively), so
				// rows of the same role must be adjacent or the role appears twice.
				if (role == null ||!role.getName().equalsIgnoreCase(rs.getString(1))) {
					role = new Role();
					role.setName(rs.getString("name"));
					role.setEnterCaseName(rs.getString("loginName"));
					role.setLeaveCaseName(rs.getString("logoutName"));
					role.setEnterCaseTable(rs.getString("loginTable"));
					role.setLeaveCaseTable(rs.getString("logoutTable"));
					allRoleUsers.add(role);
				}
				// Rows without a user name, including every UNION row, create the role but add no
				// User.
				if (rs.getString(2) == null || rs.getString(2).equals("")) 
					continue;		
			
				User user = new User(role, rs.getString(2));
				user.setState(rs.getInt("state"));
				role.add(user);
			}

		} catch (SQLException se) {
			// Errors are printed and swallowed, so the caller gets whatever roles were collected
			// before the failure.
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close failures are ignored, including those on a statement or result set that was
			// never created.
			try {
				pstmt.close();	
			}catch(Exception ex){}
			try {
				rs.close();
			}catch(Exception ex){}
		}
		return allRoleUsers;

	}
	
	/**
	 * Returns one Role per role row with no users attached; SQL errors are rethrown, unlike in
	 * getAllRoleUsers.
	 */
	public List<Role> getAllRole(Connection conn,Integer projectId)
	throws SQLException
	{
		
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Role> allRoleUsers = new ArrayList<Role>();
		StringBuffer sqlstr = new StringBuffer();
		
		try {
			sqlstr.append("SELECT A.NAME name,A.LOGINNAME loginName,A.loginTable loginTable,A.LOGOUTNAME logoutName,A.logoutTable logoutTable FROM ")
			.append(database).append(".role A WHERE A.PROJECT_ID=").append(projectId);
			
			pstmt = conn.prepareStatement(sqlstr.toString());
			log.info(sqlstr);
			rs = pstmt.executeQuery();
			Role role = null;
			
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
		}
		finally {
			closeSession(rs,pstmt,null,null);
		}
		return allRoleUsers;

	}

	/**
	 * Same query and grouping as the String overload, but the schema comes from setDatabase and
	 * most PROJECT_ID comparisons use the unquoted number.
	 */
	public Vector<Role> getAllRoleUsers(Connection conn,String qstr,Integer projectId) {
		
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Vector<Role> allRoleUsers = new Vector<Role>();
		StringBuffer sqlstr = new StringBuffer();
		
		try {
			// 得到所有角色及对应用户
			sqlstr
			.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM ")
			.append(database).append(".role A,").append(database).append(".roleuser B WHERE A.PROJECT_ID='").append(projectId).append("'");
			if (!"".equals(qstr))			
				sqlstr.append(" and a.name like ? or b.uname like ?");
			sqlstr.append(" and B.PROJECT_ID=").append(projectId).append(" and A.NAME = B.ROLENAME AND B.ARGTYPE=?")
			.append(" UNION select NAME,NULL uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 FROM ").append(database)
			.append(".role where PROJECT_ID=").append(projectId).append(" and not exists (select 1 from ").append(database)
			.append(".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=").append(projectId)
			.append(" ORDER BY NAME)");
						
			pstmt = conn.prepareStatement(sqlstr.toString());
			
			int i=1;
			if (!"".equals(qstr))
			{
				pstmt.setString(i++, '%'+qstr+'%');
				pstmt.setString(i++, '%'+qstr+'%');
			}
			// ARGTYPE is bound to 2 at index 1 or 3, depending on whether the LIKE filters were
			// added.
			pstmt.setInt(i, 2);
			log.debug(sqlstr);
			rs = pstmt.executeQuery();
			Role role = null;
			
			while (rs != null && rs.next()) {
				if (role == null ||!role.getName().equalsIgnoreCase(rs.getString(1))) {
					role = new Role();
					role.setName(rs.getString("name"));
					role.setEnterCaseName(rs.getString("loginName"));
					role.setLeaveCaseName(rs.getString("logoutName"));
					role.setEnterCaseTable(rs.getString("loginTable"));
					role.setLeaveCaseTable(rs.getString("logoutTable"));
					allRoleUsers.add(role);
				}
				if (rs.getString(2) == null || rs.getString(2).equals("")) 
					continue;		
			
				User user = new User(role, rs.getString(2));
				user.setState(rs.getInt("state"));
				role.add(user);
			}

		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();	
			}catch(Exception ex){}
			try {
				rs.close();
			}catch(Exception ex){}
		}
		return allRoleUsers;

	}
	
}
