/*
 * Manages roles in testcenter.sw_role, always using that fixed schema rather than getDatabase.
 * Saves and id lookups use the Hibernate session. Batch inserts, the lookup by user and the
 * connection-taking deleteAllRole work on a connection the caller owns and leave commit to it. The
 * no-argument deleteAllRole opens, commits and closes its own session connection. A
 * DBconfig.db_name of mysql switches emptying the table from DELETE to TRUNCATE.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mypack.DBconfig;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRoleDAO;
import org.rennotra.hibernate.mapping.Role;

public class RoleDAO extends BaseDAO implements IRoleDAO{

	public void addRole(Role role){
		Session hibernateSession = null;		
		try {
			hibernateSession = this.getSession();
			hibernateSession.save(role);
		} catch (HibernateException he) {
			he.printStackTrace();
		}	
	}
	
	/**
	 * Rows are batched as in the other DAOs. cache must be positive, and a flush fires whenever a
	 * nonzero index is a multiple of cache.
	 */
	public boolean addRoleSet(Role[] roles, int cache,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into  testcenter.sw_role(roleid,name) values(?,?)");
			for(int i=0; i<roles.length; i++){
				pstmt.setInt(1,roles[i].getRoleid());
				pstmt.setString(2, roles[i].getName());
				pstmt.addBatch();
				if(i!=0&&i%cache==0){//每累计cache条执行一次批处理
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();	
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}		
		finally{	
			closeSession(null,pstmt,null,null);
		}	
		return true;
	}
	
	public Role getRoleById(Integer roleId){
		Session hibernateSession = null;
		try {
			hibernateSession = this.getSession();
			Role role = (Role)hibernateSession.get(Role.class, roleId);
			return role;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}	
	}
	
	
	/**
	 * The subquery takes the roleId stored on the user's row in testcenter.user and returns the
	 * first matching sw_role row. It returns null when there is no match or on a SQLException.
	 */
	public Role getRoleByUserId(Integer userId,Integer roleId,Integer projectId,Connection conn) {
		Role role = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder("select * from ").append("testcenter").append(".sw_role")
            .append(" where roleId in (select roleId from ").append("testcenter").append(".user where userid = ?)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				role = new Role();
				// Columns are read by position, so this relies on roleid and name being the first
				// two columns of sw_role.
				role.setRoleid(rset.getInt(1));
				role.setName(rset.getString(2));
			}			
			return role;
		} catch (SQLException he) {
			he.printStackTrace();
			return role;
		}		
		finally{
			closeSession(rset,pstmt,null,null);
		}	
	}	

	public boolean deleteAllRole(Connection conn) {
		String sql = "";
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			boolean flag = false;			
			rset = stmt.executeQuery("select count(*) from testcenter.sw_role");
			// The table is emptied only when count(*) is above zero, so an already empty table
			// gets no TRUNCATE or DELETE.
			if(rset.next()&&rset.getInt(1)>0){
				flag = true;
			}
			if(flag){
				if(DBconfig.db_name.equals("mysql")){
					sql = "TRUNCATE table  testcenter.sw_role;";					
				}else{
					sql = "delete from  testcenter.sw_role";
				}
				stmt.executeUpdate(sql);
			}
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}
		catch (SQLException e) {
			e.printStackTrace();
			return false;
		}		
		finally{
			closeSession(rset,stmt,null,null);
		}	
		return true;
	}	
	
	public boolean deleteAllRole() {
		//删除从指定表中的指定id的数据
		String sql = "";
		Session hibernateSession = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			hibernateSession = this.getSession();
			conn = hibernateSession.connection();
			// Auto-commit is off so the count and the delete end in one commit. A SQLException
			// goes to connRollBack instead.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			boolean flag = false;			
			rset = stmt.executeQuery("select count(*) from testcenter.sw_role");
			if(rset.next()&&rset.getInt(1)>0){
				flag = true;
			}
			if(flag){
				if(DBconfig.db_name.equals("mysql")){
					sql = "TRUNCATE table  testcenter.sw_role;";					
				}else{
					sql = "delete from  testcenter.sw_role";
				}
				stmt.executeUpdate(sql);
			}
			conn.commit();	
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		}
		catch (SQLException e) {
			connRollBack(e,conn,null);
			return false;
		}		
		finally{
			closeSession(rset,stmt,conn,hibernateSession);
		}	
		return true;
	}

}
