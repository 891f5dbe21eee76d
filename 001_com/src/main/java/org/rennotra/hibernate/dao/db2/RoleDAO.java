/*
 * Manages roles in the fixed testcenter.sw_role table rather than a per-project schema. Single
 * saves and id lookups go through the Hibernate session. Bulk inserts, the user-to-role lookup and
 * one deleteAllRole overload use a caller's connection, while the other overload takes its own
 * from the session. Deletion picks TRUNCATE or DELETE from DBconfig.db_name.
 */
package org.rennotra.hibernate.dao.db2;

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

public class RoleDAO extends BaseDAO implements IRoleDAO {

	public void addRole(Role role) {
		Session session = null;
		try {
			session = this.getSession();
			session.save(role);
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}
	
	/**
	 * Inserts in batches sent whenever i is a nonzero multiple of cache, so rows 0 to cache form
	 * the first batch; a cache of 0 throws ArithmeticException. Returns false on an SQLException,
	 * and nothing is committed here.
	 */
	public boolean addRoleSet(Role[] roles,int cache,Connection conn){
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into  testcenter.sw_role(roleid,name) values(?,?)");
			for(int i=0;i<roles.length;i++){
				pstmt.setInt(1, roles[i].getRoleid());
				pstmt.setString(2, roles[i].getName());
				pstmt.addBatch();
				if(i!=0){
					if(i%cache==0)
						pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		}catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			this.closeSession(null,pstmt,null,null);
		}
		return true;
	}
	
	public Role getRoleById(Integer roleId) {
		Session session = null;
		try {
			session = this.getSession();
			Role role = (Role) session.get(Role.class, roleId);
			return role;
		} catch (HibernateException he) {
			he.printStackTrace();
		}
		return null;
	}
	
	public Role getRoleByUserId(Integer userId,Integer roleId,Integer projectId,Connection conn){
		Role role = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			// The subquery finds the roleId stored on the user row, and only the first matching
			// role is read. Columns are taken by position, first as id and second as name, so the
			// result depends on sw_role's column order. No match or an SQLException gives null.
			String sql = "select * from testcenter.sw_role where roleId in (select roleId from testcenter.user where userid = ?)";			
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				role = new Role();
				role.setRoleid(rset.getInt(1));
				role.setName(rset.getString(2));
			}
		}catch(SQLException he){
			he.printStackTrace();
		}finally{
			this.closeSession(rset,pstmt,null,null);
		}
		return role;
	}
	public boolean deleteAllRole(Connection conn) {
    	String sql = "";
		Statement stmt = null;
		ResultSet rset = null;
		try {  			
			stmt = conn.createStatement(); 
		    boolean flag = false;
		    // Counts rows first so the wipe statement only runs on a non-empty table; an empty
		    // table still returns true.
		    rset = stmt.executeQuery("select count(*) from testcenter.sw_role"); 			
			if(rset.next()){
				if(rset.getInt(1)>0){
					flag = true;
				}
			}			
			if(flag){
				// MySQL gets TRUNCATE and other databases a plain DELETE; no commit is issued
				// here.
				if(DBconfig.db_name.equals("mysql")){
					sql = "TRUNCATE table  testcenter.sw_role;";
				}else{
					sql = "delete from  testcenter.sw_role";
				}
				stmt.executeUpdate(sql);
			}
		}catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {			
			e.printStackTrace();
			return false;
		} finally{
			this.closeSession(rset,stmt,null,null);
		}		
		return true;
	}
	
	public boolean deleteAllRole() {
		Connection conn = null;
		Session session = null;
		String sql = "";
		Statement stmt = null;
		ResultSet rset = null;
		try {
			// Same as the overload above, but on the session's own connection, so the connection
			// and session are also passed to closeSession.
			session = this.getSession();
			conn = session.connection();
			stmt = conn.createStatement(); 
		    boolean flag = false;
		    rset = stmt.executeQuery("select count(*) from testcenter.sw_role"); 			
			if(rset.next()){
				if(rset.getInt(1)>0){
					flag = true;
				}
			}			
			if(flag){
				if(DBconfig.db_name.equals("mysql")){
					sql = "TRUNCATE table  testcenter.sw_role;";
				}else{
					sql = "delete from  testcenter.sw_role";
				}
				stmt.executeUpdate(sql);
			}
		}catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {			
			e.printStackTrace();
			return false;
		} finally{
			this.closeSession(rset,stmt,conn,session);
		}		
		return true;
	}
}
