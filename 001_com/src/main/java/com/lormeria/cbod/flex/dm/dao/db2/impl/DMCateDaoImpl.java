/*
 * Reads and writes the testcenter.categoryinfo table over a connection the caller supplies, and
 * keeps the category name copied into testcenter.documentinfo in step on rename. Each method
 * prepares its own statement, runs it and closes the statement and result set. Commit and
 * connection closing are left to the caller, so the two updates of a rename are atomic only if the
 * caller runs them in one transaction.
 */
package com.lormeria.cbod.flex.dm.dao.db2.impl;

import com.lormeria.cbod.flex.dm.bean.CategoryInfo;
import com.lormeria.cbod.flex.dm.dao.inter.IDMCateDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

public class DMCateDaoImpl implements IDMCateDao {
	
	/**
	 * 取得所有的大类
	 * @param conn 数据连接
	 */
	public List getAllCate(Connection conn, Object paramObj) throws SQLException {
		// Builds one CategoryInfo per row in the order the database returns them; an empty table
		// gives an empty list, not null.
		List cateList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select cateId, cateName, cateCreated, cateCreateDate, description from testcenter.categoryinfo";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		CategoryInfo cateObj = null;
		while(rs.next()){
			cateObj = new CategoryInfo();
			cateObj.setCateId(rs.getInt("cateId"));
			cateObj.setCateName(rs.getString("cateName"));
			cateObj.setCateCreated(rs.getString("cateCreated"));
			cateObj.setCateCreateDate(rs.getString("cateCreateDate"));
			cateObj.setDescription(rs.getString("description"));
			cateList.add(cateObj);
		}
		rs.close();
		ps.close();
		return cateList;
	}
	
	/**
	 * 添加大类
	 * @param conn 数据连接
	 */
	public int addCate(Connection conn, CategoryInfo paramObj) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Returned as -1 when the driver yields no generated key.
		int id = -1;
		String sql = "insert into testcenter.categoryinfo(cateName, cateCreated, cateCreateDate, description) values(?,?,?,?)";
		ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		int index = 1;
		ps.setString(index++, paramObj.getCateName());
		ps.setString(index++, paramObj.getCateCreated());
		ps.setString(index++, paramObj.getCateCreateDate());
		ps.setString(index++, paramObj.getDescription());
		ps.executeUpdate();
		rs = ps.getGeneratedKeys();
		if(rs.next()){
			// The key is read as an Object and converted through its string form, so a driver
			// returning it as BigDecimal or Long still parses, provided the text is a plain
			// integer.
			id = Integer.parseInt(rs.getObject(1).toString());
		}
		rs.close();
		ps.close();
		return id;
	}

	/**
	 * 更新大类
	 * @param conn 数据连接
	 */
	public void upCate(Connection conn, CategoryInfo paramObj) throws SQLException {
		PreparedStatement ps = null;
		String cateSql = "update testcenter.categoryinfo set cateName = ?, description = ? where cateId = ?";
		ps = conn.prepareStatement(cateSql);
		int index = 1;
		ps.setString(index++, paramObj.getCateName());
		ps.setString(index++, paramObj.getDescription());
		ps.setInt(index++, paramObj.getCateId());
		ps.executeUpdate();
		ps.close();

		//更新文件的大类名称
		PreparedStatement doc_ps = null;
		// Documents store the category name themselves, so a rename must also rewrite every
		// documentinfo row with this cateId.
		String docSql = "update testcenter.documentinfo set cateName = ? where cateId = ?";
		index = 1;
		doc_ps = conn.prepareStatement(docSql);
		doc_ps.setString(index++,paramObj.getCateName());
		doc_ps.setInt(index++, paramObj.getCateId());
		doc_ps.executeUpdate();
		
		doc_ps.close();
	}
	
	/**
	 * 删除大类
	 * @param conn 数据连接
	 * @param cateId 大类ID
	 */
	public void delCate(Connection conn, int cateId) throws SQLException {
		PreparedStatement ps = null;
		// Removes only the category row; documentinfo rows that reference it are left alone, and
		// isExistFile lets a caller check for them first.
		String sql = "delete from testcenter.categoryinfo where cateId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, cateId);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * 判断大类名称是否已经存在
	 * @param conn 数据库连接
	 * @param oldName 原来的名称
	 * @param newName 新的名称
	 */
	public boolean isExistCateName(Connection conn, String oldName, String newName) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isExist = false;
		// Excluding oldName means an unchanged name never counts as a clash: renaming A to A
		// returns false, while renaming A to B returns true if some category is already called B.
		String sql = "select cateId from testcenter.categoryinfo where cateName != ? and cateName = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, oldName);
		ps.setString(2, newName);
		rs = ps.executeQuery();
		if(rs.next()){
			isExist = true;
		}
		rs.close();
		ps.close();
		return isExist;
	}
	
	/**
	 * 判断这些大类下面是否有文件
	 * @param conn 数据连接
	 * @param paramObj 大类ID
	 * @return boolean
	 */
	public boolean isExistFile(Connection conn, Object paramObj) throws Exception {
		JSONArray param = (JSONArray)paramObj;
		Statement sta = null;
		ResultSet rs = null;
		boolean isExist = false;
		String sql = "select docId from testcenter.documentinfo";
		// An empty id list returns false without querying.
		if(param.size() == 0){
			return isExist;
		}
		for(int i=0;i<param.size();i++){
			if(i==0){
				// Builds an OR chain; ids [3, 7] give select docId from testcenter.documentinfo
				// where cateId = '3' or cateId = '7', and one matching row is enough to return
				// true.
				sql += " where cateId = '"+param.getInt(i)+"'";
			}else{
				sql += " or cateId = '"+param.getInt(i)+"'";
			}
		}
		sta = conn.createStatement();
		rs = sta.executeQuery(sql);
		if(rs.next()){
			isExist = true;
		}
		rs.close();
		sta.close();
		return isExist;
	}
	
}
