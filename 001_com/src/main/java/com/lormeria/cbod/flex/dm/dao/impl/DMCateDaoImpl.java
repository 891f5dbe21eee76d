/*
 * JDBC data access for categories kept in the categoryinfo table, plus the document rows that
 * refer to them by cateId. Each method works on a Connection the caller supplies and leaves open,
 * so commit and rollback stay with the caller. Statements and result sets are closed before each
 * method returns. Renaming a category also rewrites the copy of its name held in documentinfo,
 * while deleting one touches only the category row.
 */
package com.lormeria.cbod.flex.dm.dao.impl;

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

/**
 * Title:分类管理Dao实现类
 * 
 * Description:分类管理Dao实现类
 */

public class DMCateDaoImpl implements IDMCateDao {

	/**
	 * Reads every category with no filter and never reads paramObj; an empty table gives an empty
	 * list, not null.
	 */
	public List getAllCate(Connection conn, Object paramObj)
			throws SQLException {
		List cateList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select cateId, cateName, cateCreated, cateCreateDate, description from categoryinfo";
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
	 * Inserts one category and returns its generated key, or -1 when the driver returns no key
	 * row.
	 */
	public int addCate(Connection conn, CategoryInfo paramObj)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id =-1;
		String sql = "insert into categoryinfo(cateName, cateCreated, cateCreateDate, description) values(?,?,?,?)";
		ps = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		int index = 1;
		ps.setString(index++, paramObj.getCateName());
		ps.setString(index++, paramObj.getCateCreated());
		ps.setString(index++, paramObj.getCateCreateDate());
		ps.setString(index++, paramObj.getDescription());
		ps.executeUpdate();
		rs = ps.getGeneratedKeys();
		if (rs.next()) {
			// The key goes through toString before parsing, so a driver that returns a Long 42 or
			// a BigDecimal 42 both give the int 42.
			id= Integer.parseInt(rs.getObject(1).toString());
		}
		rs.close();
		ps.close();
		return id;
	}

	/**
	 * Both updates run on the same connection one after the other, so whether they succeed or fail
	 * together depends on the caller's transaction. Creator and creation date are left unchanged.
	 */
	public void upCate(Connection conn, CategoryInfo paramObj)
			throws SQLException {
		PreparedStatement ps = null;
		String cateSql = "update categoryinfo set cateName = ?, description = ? where cateId = ?";
		ps = conn.prepareStatement(cateSql);
		int index = 1;
		ps.setString(index++, paramObj.getCateName());
		ps.setString(index++, paramObj.getDescription());
		ps.setInt(index++, paramObj.getCateId());
		ps.executeUpdate();
		ps.close();
		PreparedStatement doc_ps = null;
		// Document rows keep their own copy of the category name, so without this step they would
		// go on showing the old name.
		String docSql = "update documentinfo set cateName = ? where cateId = ?";
		index = 1;
		doc_ps = conn.prepareStatement(docSql);
		doc_ps.setString(index++, paramObj.getCateName());
		doc_ps.setInt(index++, paramObj.getCateId());
		doc_ps.executeUpdate();
		doc_ps.close();
	}

	/**
	 * Removes only the category row; documents that still carry this cateId are not changed here,
	 * and isExistFile reports whether any exist.
	 */
	public void delCate(Connection conn, int cateId) throws SQLException {
		PreparedStatement ps = null;
		String sql = "delete from categoryinfo where cateId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, cateId);
		ps.executeUpdate();
		ps.close();
	}

	
	/**
	 * True when some other category already uses newName. The != oldName condition means keeping
	 * the current name is not a clash: old "A" and new "A" match no row and give false.
	 */
	public boolean isExistCateName(Connection conn, String oldName, String newName) throws Exception {  	
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isExist =false;
		String sql = "select cateId from categoryinfo where cateName != ? and cateName = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, oldName);
		ps.setString(2, newName);
		rs = ps.executeQuery();
		if(rs.next()){
			isExist =true;
		}
		rs.close();
		ps.close(); 
		return isExist;
	}


	/**
	 * paramObj is a JSONArray of category ids, joined into an OR chain, so [3,7] gives "where
	 * cateId = 3 or cateId = 7". An empty array returns false without querying. It is true as soon
	 * as one document matches.
	 */
	public boolean isExistFile(Connection conn, Object paramObj)
			throws Exception {
		JSONArray param = (JSONArray) paramObj;
		Statement sta =null;
		ResultSet rs = null;
		boolean isExist =false;
		String sql = "select docId from documentinfo";
		if(param.size()==0){
			return isExist;
		}
		for(int i = 0; i < param.size(); i++){
			if(i==0){
				sql += " where cateId = "+param.getInt(i);
			}else{
				sql += " or cateId = "+param.getInt(i);
			}
		}
		sta = conn.createStatement();
		rs = sta.executeQuery(sql);
		if(rs.next()){
			isExist =true;
		}
		rs.close();
		sta.close(); 
		return isExist;
	}

}
