/*
 * Stores the values of custom project attributes in project_table_value, whose columns value1,
 * value2 and so on line up with the column_seq slots that attribute links receive. The schema name
 * comes from the inherited setDatabase(projectId). addProjectValue inserts a row, getAttValues
 * copies the matching column into each ProjectAttribute by its column_seq, and updateValues
 * rewrites selected columns. Each call opens its own session and commits through a Hibernate
 * transaction.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.hibernate.Session;

public class ProjectAttValueDaoImpl extends UserInfoDAO implements IProjectAttValueDao {

	/**
	 * Thirty is also the number of column_seq slots that addProjectAttributeRelation hands out.
	 */
	public static final Integer VALUE_MAX_COUNT =30;

	
	@SuppressWarnings("unchecked")
	@Override
	public void addProjectValue(int projectId,List<String> values)
			throws SQLException {
		// Values go into columns by position. For ["a","b"] the statement is "INSERT INTO
		// db.project_table_value (projectId ,value1,value2) values (?,?,?);", with projectId bound
		// first and the values bound from index 2. An empty list inserts only projectId.
		String database = setDatabase(projectId);
		String columnStr ="",flag ="",sql ="";
		Object[] param = new Object[values.size()];
		for(int i =0; i< values.size();i++ ){
			columnStr =new StringBuilder(columnStr).append(",value").append(i+1).toString();
			flag =new StringBuilder(flag).append(",?").toString();
			param[i] = values.get(i);
		}
		sql =new StringBuilder("INSERT INTO ")
		.append(database).append(".project_table_value").append(" (projectId ".concat(columnStr).concat(") values (?").concat(flag).concat(");")).toString(); 
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			for(int i =0; i< param.length;i++ ){
				ps.setObject(i+2, param[i]);
			}
			ps.executeUpdate();
			session.beginTransaction().commit();
		} finally{
			super.closeSession(null,ps,conn,session);
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getAttValues(List<ProjectAttribute> list, Integer projectId) throws SQLException{
		// Only the first matching row is read, and the list is filled in place. A bean with
		// column_seq 3 gets column value3. When the project has no row, every bean keeps its
		// previous value.
		String database = setDatabase(projectId);
		String sql =new StringBuilder("SELECT * FROM ")
		.append(database).append(".project_table_value").append(" p WHERE projectId = ?").append(";").toString(); 
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		ProjectAttribute tmp = null;
		try{
			session = openSession();
			conn = session.connection();
			ps= conn.prepareStatement(sql);
			ps.setObject(1,projectId);
			res = ps.executeQuery();
			if(res.next()){
				for(int i=0; i< list.size(); i++){
					tmp= list.get(i);
					tmp.setValue(res.getString(new StringBuilder("value").append(tmp.getColumn_seq()).toString()));
				}
			}
		} finally {
			super.closeSession(res,ps,conn,session);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateValues(Map<String,String> attValueMap, Integer projectId)
			throws SQLException {
		// Each key names a column number and must be all digits, or an SQLException is thrown
		// before any database work. The values are collected in the same pass, so placeholders
		// stay aligned. For example, {"2":"x","5":"y"} gives "SET value2=?,value5=? WHERE
		// projectId =?", with projectId bound last.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql ="",updateColumn="";
		List<String> list = new ArrayList<String>();
		Iterator<Entry<String, String>> it = attValueMap.entrySet().iterator();
		for(Iterator<Entry<String, String>> its= it;its.hasNext();){
			Entry<String, String> entry = its.next();
			String columnKey = entry.getKey();
			if(columnKey == null || !columnKey.matches("[0-9]+")){
				throw new SQLException("Invalid attribute column: " + columnKey);
			}
			list.add(entry.getValue());
			updateColumn =updateColumn.concat(",value").concat(columnKey);
			updateColumn = updateColumn.concat("=?");
		}
		// Drops the leading comma that the loop puts before the first assignment.
		if(updateColumn.length()>0){
			updateColumn = updateColumn.substring(1);
		}
		sql =new StringBuilder("UPDATE ")
		.append(database).append(".project_table_value").append(" SET ").append(updateColumn).append(" WHERE projectId =?").append(";").toString(); 
		try{
			session = openSession();
			conn = session.connection();
			ps= conn.prepareStatement(sql);
			for(int i =0 ; i< list.size();i++){
				ps.setObject(i+1, list.get(i));
			}
			ps.setObject(list.size()+1, projectId);
			ps.executeUpdate();
			session.beginTransaction().commit();
		}finally{
			super.closeSession(null,ps,conn,session);
		}
	
	}

	
	
}
