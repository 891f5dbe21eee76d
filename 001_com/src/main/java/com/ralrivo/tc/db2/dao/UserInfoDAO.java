/*
 * Holds a username and its UserDataCondition. Uses them to add per-user creation filters to SQL
 * that callers are building, and passes deleted-data records to the system DAO from
 * FlexDAOFactory, tagged with that username. Per-project tables live in a schema named testcenter_
 * followed by the project id.
 */
package com.ralrivo.tc.db2.dao;

import com.ixvavex.manualtest.util.UserDataCondition;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoDAO extends DbConnection{

	protected UserDataCondition udtion = null;
	protected String username = null;
	
	public void setUername(String username)
	{
		this.username = username;
	}
	
	public void setUserDataCondition(UserDataCondition udtion)
	{
		this.udtion = udtion;
	}
	
	public String getUsername()
	{
		return this.username;
	}
	
	public UserDataCondition getUserDataCondition()
	{
		return this.udtion;
	}
	
	/**
	 * Only builds the schema name and stores nothing: project 7 gives testcenter_7.
	 */
	public String setDatabase(int projectId)
	{
		return new StringBuilder("testcenter_").append(projectId).toString();
	}
	
	/**
	 * Appends " and ..." terms, so sqlstr must already end inside a WHERE clause. It does nothing
	 * unless both username and condition are set and the condition filters this module. Start and
	 * end become inclusive bounds, each added only when it is non-null and non-empty.
	 */
	public void getUserDataConditionSqlBuffer ( StringBuffer sqlstr , int module )
	{
		if(username == null || udtion == null ) return;
		
		if(udtion.isMudleAddFiltered(module))
		{
			sqlstr.append(" and created_user ='").append(escapeLiteral(username)).append("'");
			
			if(udtion.getStart() != null && !"".equals(udtion.getStart()))
			{
				sqlstr.append(" and created_date >='").append(escapeLiteral(String.valueOf(udtion.getStart()))).append("'");
			}
			
			if(udtion.getEnd() != null && !"".equals(udtion.getEnd()))
			{
				sqlstr.append(" and created_date <='").append(escapeLiteral(String.valueOf(udtion.getEnd()))).append("'");
			}
		}
	}
	
	/**
	 * Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal:
	 * O'Brien becomes O''Brien.
	 */
	private static String escapeLiteral(String value)
	{
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Each saveDeletedData and saveDeletedDataList variant delegates with this object's username.
	 * The overloads that take a Connection pass the caller's connection on.
	 */
	public void saveDeletedData( String name , int module , Connection conn , int projectId ) throws SQLException
	{
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedData(username, name, module, conn, projectId);
	}
	
	public void saveDeletedData( String name , int module , int projectId ) throws SQLException
	{
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedData(username, name, module, projectId);
	}
	
	public void saveDeletedDataList( int module , List<String> info , int projectId ) throws SQLException
	{
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedDataList(username, module, info, projectId);
	}
	
	public void saveDeletedDataList(Connection conn , int module , List<String> info , int projectId ) throws SQLException
	{
		ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
		sysdao.saveDeletedDataList(conn , username, module, info, projectId);
	}
	
	/**
	 * Returns the distinct tier values of rows in the named table that have this project and
	 * parent. The table name is concatenated into the SQL while both ids are bound. Null ids throw
	 * when unboxed, and the caller's connection is left open.
	 */
	public List<String> getChildrenTierList( String table , Integer parentId , Connection conn , Integer projectId )
			throws SQLException {
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> childrenTierList = null;

		StringBuilder sql = new StringBuilder("select distinct tier from ")
				.append(setDatabase(projectId))
				.append(".")
				.append(table)
				.append(" where project_id = ? and parent_id = ?");
		pstmt = conn.prepareStatement(sql.toString());
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, parentId);

		rset = pstmt.executeQuery();

		// The list is created only when the first row arrives, so an empty result returns null,
		// not an empty list.
		if (rset.next()) {
			childrenTierList = new ArrayList<String>();
			
			childrenTierList.add(rset.getString(1));
		}

		while (rset.next()) {
			childrenTierList.add(rset.getString(1));
		}

		pstmt.close();
		rset.close();

		return childrenTierList;
	}
}
