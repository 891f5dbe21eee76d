/*
 * Declares the category operations that the service layer runs on a JDBC connection it supplies:
 * listing, insert, update and delete, plus checks for name clashes and attached files.
 */
package com.lormeria.cbod.flex.dm.dao.inter;

import com.lormeria.cbod.flex.dm.bean.CategoryInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface IDMCateDao {
	
	public List getAllCate(Connection conn,Object paramObj)throws SQLException;
	
	public int addCate(Connection conn,CategoryInfo cateObj)throws SQLException;
	
	public void upCate(Connection conn,CategoryInfo cateObj)throws SQLException;
	
	public void delCate(Connection conn,int cateId)throws SQLException;
	
	/**
	 * The add service passes an empty string as oldCateName, and the update service passes the
	 * category's current name.
	 */
	public boolean isExistCateName(Connection conn,String oldCateName,String cateName)throws Exception;
	
	public boolean isExistFile(Connection conn,Object cateIdArr) throws Exception;
}
