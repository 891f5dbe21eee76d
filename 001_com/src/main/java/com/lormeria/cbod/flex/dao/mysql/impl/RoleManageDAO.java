/*
 * Maintains global entries in the Tx_pklistmemo lookup table, which are rows with project_id -1.
 * Roles use the plname user_table_access_level and bug states use bug_table_status. The add
 * methods first call ProjectBaseInfoDAO, then check for an existing description, take
 * max(tx_index)+1 as the new index and insert a row. They are synchronized, so calls on the same
 * instance do not interleave between the check and the insert. Roles can be deleted only when no
 * user refers to them. The other methods switch or check the workflow of a project.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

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

public class RoleManageDAO extends UserInfoDAO implements IRoleManageDAO
{

	/**
	 * Returns 0 if a global role with this name already exists in tx_desc. Otherwise it returns
	 * the new index, which is always at least 1.
	 */
	public synchronized int addRole(String roleName,String desc)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
			List<ProjectTable> proList = pbdao.getAllProject();
			pbdao.removeNotExistDB(proList);

			session = openSession();
			conn = session.connection();
			String sql = "select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=? limit 1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,"user_table_access_level");
			pstmt.setString(2,roleName);
			pstmt.setInt(3,-1);
			rset = pstmt.executeQuery();
			if(rset.next()){
				return 0;
			}else{
				int roleIndex = 1;
				sql = "select max(tx_index) from Tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1,"user_table_access_level");
				pstmt.setInt(2,-1);
				rset = pstmt.executeQuery();
				// max() always yields one row. When no role exists it is NULL, getInt reads 0 and
				// the index becomes 1. If the current maximum is 4, the new index is 5.
				if(rset.next()){
					roleIndex = rset.getInt(1)+1;
				}
				// This insert relies on the table's column order: plname, the index twice, name,
				// description, project id -1 and 0.
				sql = "insert into tx_pklistmemo values (?,?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1,"user_table_access_level");
				pstmt.setInt(2,roleIndex);
				pstmt.setInt(3,roleIndex);
				pstmt.setString(4,roleName);
				pstmt.setString(5,desc);
				pstmt.setInt(6,-1);
				pstmt.setInt(7,0);
				pstmt.execute();
				conn.commit();
				return roleIndex;
			}
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Works like addRole for bug states, but stores an empty description. Returns 0 when a state
	 * with this name already exists.
	 */
	public synchronized int addState(String name)throws SQLException
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
			List<ProjectTable> proList = pbdao.getAllProject();
			pbdao.removeNotExistDB(proList);

			session = openSession();
			conn = session.connection();
			String sql = "select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=? limit 1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,"bug_table_status");
			pstmt.setString(2,name);
			pstmt.setInt(3,-1);
			rset = pstmt.executeQuery();
			if(rset.next()){
				return 0;
			}else{
				int roleIndex = 1;
				sql = "select max(tx_index) from Tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1,"bug_table_status");
				pstmt.setInt(2,-1);
				rset = pstmt.executeQuery();
				if(rset.next()){
					roleIndex = rset.getInt(1)+1;
				}
				sql = "insert into tx_pklistmemo values (?,?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1,"bug_table_status");
				pstmt.setInt(2,roleIndex);
				pstmt.setInt(3,roleIndex);
				pstmt.setString(4,name);
				pstmt.setString(5,"");
				pstmt.setInt(6,-1);
				pstmt.setInt(7,0);
				pstmt.execute();
				conn.commit();
				return roleIndex;
			}
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Returns 1 if any project membership still uses the role and 2 if any user record does. It
	 * deletes the role only when neither does, and then returns 0.
	 */
	public int deleteRole(int roleId)throws SQLException
	{
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "select count(*) from project_user_list_table where access_level = "+roleId;
			rset = stmt.executeQuery(sql);
			if(rset.next()&&rset.getInt(1)>0){
				return 1;
			}else{
				sql = "select count(*) from user_table where access_level = "+roleId;
				rset = stmt.executeQuery(sql);
				if(rset.next()&&rset.getInt(1)>0){
					return 2;
				}else{
					sql = "delete from Tx_pklistmemo where plname='user_table_access_level' and tx_index = "+roleId;
					stmt.execute(sql);
					conn.commit();
				}
			}
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return 0;
	}
	
	/**
	 * Deletes all the given states in one batch and one transaction. An empty list runs an empty
	 * batch. The method returns true whenever no SQLException is thrown.
	 */
	public synchronized boolean deleteState(List<Integer> stateIds)throws SQLException
	{
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try{	
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);			
			String sql = "delete from Tx_pklistmemo where plname='bug_table_status' and tx_index = ?";
			pstmt = conn.prepareStatement(sql);
			for(Integer index : stateIds)
			{
				pstmt.setInt(1, index);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * Updates project_table in the project's schema and then the unqualified project_table.
	 * Autocommit is off, so both updates are committed together at the end.
	 */
	public boolean changeProjectWorkflow(Integer projectId, Integer workflowId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try{
			String database = setDatabase(projectId);
			session = HibernateSessionFactory.getSession();
			conn = session.connection();

			conn.setAutoCommit(false);
			String sql = "update "+database+".project_table set workflow = ? where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			
			sql = "update project_table set workflow = ? where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * Returns true when any workflow row in the project's schema has templeteid equal to
	 * workflowId.
	 */
	public boolean isWorkflowUsedByProject(Integer workflowId, Integer projectId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		try{
			String database = setDatabase(projectId);
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			String sql = "SELECT count(*) count FROM "+database+".workflow w where w.templeteid = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			if(rset.next()&&rset.getInt(1)>0){
				return true;
			}
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return false;
	}
	
}
