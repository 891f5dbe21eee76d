/*
 * Declares document queries and updates that run on a connection the caller supplies. The four
 * getDoc variants each return a map from Integer keys to JSONArray, filtered by nothing, by recent
 * activity for a user, by a row limit, or by a sample DocumentInfo. The other methods search,
 * insert and update documents, including single and batch download updates, check file names
 * within a directory, list user names and delete a file by id.
 */
package com.lormeria.cbod.flex.dm.dao.inter;

import com.lormeria.cbod.flex.dm.bean.DocumentInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface IDMDocDao {
	public Map<Integer,JSONArray> getDoc(Connection conn)throws SQLException;
	public Map<Integer,JSONArray> getDoc_recent(Connection conn,int userId)throws SQLException;
	public Map<Integer,JSONArray> getDoc_limit(Connection conn,int limit)throws SQLException;
	public Map<Integer,JSONArray> getDoc_doc(Connection conn,DocumentInfo docObj)throws SQLException;
	
	public List getAllDoc(Connection conn)throws SQLException;
	
	public List searchDoc(Connection conn,DocumentInfo docObj)throws SQLException;
	
	public boolean checkFileName(Connection conn,int dirId,String fileName)throws SQLException;
	
	/**
	 * Takes only a directory id and returns file names as strings, unlike checkFileName, which
	 * tests one given name.
	 */
	public List<String> checkByDirFileName(Connection conn,int dirId)throws SQLException;
	
	public int addDoc(Connection conn,DocumentInfo docObj)throws SQLException;
	
	public void upDoc(Connection conn,DocumentInfo docObj)throws SQLException;
	
	public void upDocDown(Connection conn,DocumentInfo docObj)throws SQLException;
	
	public void batchUpDocDown(Connection conn,List<DocumentInfo> listObj)throws SQLException;
	
	public List getAllUserName(Connection conn)throws SQLException;
	
	public void delFile(Connection conn,Integer docId)throws SQLException;
}
