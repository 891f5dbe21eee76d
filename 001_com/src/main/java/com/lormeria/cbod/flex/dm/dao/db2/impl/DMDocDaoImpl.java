/*
 * Data access for the testcenter.documentinfo table over a caller-supplied JDBC Connection, which
 * the methods never commit or close, so transactions and connection lifetime stay with the caller.
 * Read methods either group rows into JSON arrays keyed by dirId for tree-style views, or return
 * flat lists of DocumentInfo beans. The two search methods build the same dynamic WHERE clause
 * from a DocumentInfo used as a filter, binding each value as a statement parameter. Write methods
 * insert a row, update upload and modified fields, increment download counts one at a time or in a
 * batch, and delete by docId.
 */
package com.lormeria.cbod.flex.dm.dao.db2.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dm.bean.DocumentInfo;
import com.lormeria.cbod.flex.dm.dao.inter.IDMDocDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DMDocDaoImpl implements IDMDocDao{

	@Override
	public Map<Integer, JSONArray> getDoc(Connection conn) throws SQLException {
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>(); 
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload," +
				" docDown, docUploadDate, lastModified," +
				"docType,docSize, description, fileDirPath from testcenter. documentinfo ";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		JSONObject doc = null;
		// One JSONObject is built per row; dates pass through StringUtil.getFormatDate, while the
		// other columns are copied as read, with docDown and the ids read as ints.
		while(rs.next()){
			doc = new JSONObject();
			doc.put("docId", rs.getInt("docId"));
			// Every document node is tagged with the string "2", so tree consumers can tell
			// document nodes apart from other node kinds.
			doc.put("nodeType", "2");
			doc.put("cateId", rs.getInt("cateId"));
			doc.put("cateName", rs.getString("cateName"));
			doc.put("dirId", rs.getInt("dirId"));
			doc.put("dirName", rs.getString("dirName"));
			doc.put("docName", rs.getString("docName"));
			doc.put("docCreated", rs.getString("docCreated"));
			doc.put("docCreateDate", StringUtil.getFormatDate(rs.getTimestamp("docCreateDate")));
			// The JSON key is spelled docUpLoad while the selected column is docUpload; JDBC
			// column-label lookup ignores case, so the read still matches.
			doc.put("docUpLoad", rs.getString("docUpLoad"));
			doc.put("docDown", rs.getInt("docDown"));
			doc.put("lastModified",  StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			// The existing array for this dirId is reused, so rows keep their result-set order
			// within each directory; putting the same array back under the same key is a no-op
			// after the first row.
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr = new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap;
	}	
	
	@Override
	public Map<Integer, JSONArray> getDoc_recent(Connection conn,int recent)
			throws SQLException {
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>(); 
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload," +
				" docDown, docUploadDate, lastModified," +
				"docType,docSize, description, fileDirPath from testcenter.documentinfo";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		JSONObject doc = null;
		while(rs.next()){
			doc = new JSONObject();
			doc.put("docId", rs.getInt("docId"));
			doc.put("nodeType", "2");
			doc.put("cateId", rs.getInt("cateId"));
			doc.put("cateName", rs.getString("cateName"));
			doc.put("dirId", rs.getInt("dirId"));
			doc.put("dirName", rs.getString("dirName"));
			doc.put("docName", rs.getString("docName"));
			doc.put("docCreated", rs.getString("docCreated"));
			doc.put("docCreateDate", StringUtil.getFormatDate(rs.getTimestamp("docCreateDate")));
			doc.put("docUpLoad", rs.getString("docUpLoad"));
			doc.put("docDown", rs.getInt("docDown"));
			doc.put("lastModified",  StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			// The selected flag is the string "false", not a JSON boolean, so readers must compare
			// strings.
			doc.put("selected", "false");
			
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr = new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap;
	}	
	

	@Override
	public Map<Integer, JSONArray> getDoc_limit(Connection conn,int limit)
			throws SQLException {
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>(); 
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The limit is appended as literal SQL text rather than a bound parameter; rows come back
		// ordered by docCreateDate descending before the LIMIT clause cuts them.
		String sql = new StringBuilder().append("select docId, cateId, cateName, dirId, " +
				"dirName, docName, docCreated, docCreateDate, docUp" +
				"load, docDown, docUploadDate, lastModified," +
				"docType,docSize, description, fileDirPath from testcenter.documentinfo order by docCreateDate desc limit ")
				.append(limit).toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		JSONObject doc = null;
		while(rs.next()){
			doc = new JSONObject();
			doc.put("docId", rs.getInt("docId"));
			doc.put("nodeType", "2");
			doc.put("cateId", rs.getInt("cateId"));
			doc.put("cateName", rs.getString("cateName"));
			doc.put("dirId", rs.getInt("dirId"));
			doc.put("dirName", rs.getString("dirName"));
			doc.put("docName", rs.getString("docName"));
			doc.put("docCreated", rs.getString("docCreated"));
			doc.put("docCreateDate", StringUtil.getFormatDate(rs.getTimestamp("docCreateDate")));
			doc.put("docUpLoad", rs.getString("docUpLoad"));
			doc.put("docDown", rs.getInt("docDown"));
			doc.put("lastModified",  StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			// The HashMap keys carry no order, but within each directory's array the documents
			// stay newest first, because they are appended in query order.
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr = new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap;
	}		
	

	

	@Override
	public Map<Integer, JSONArray> getDoc_doc(Connection conn,DocumentInfo doc_condition) throws SQLException {
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>(); 
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate," +
				" docUpload, docDown, docUploadDate," +
				"docType,docSize, description, fileDirPath,lastModified from testcenter.documentinfo where 1=1";
		// filter values are bound as statement parameters in the order they are added
		List<String> params = new ArrayList<String>();
		// A date range applies only when dateType is "create" and both the start value
		// (docCreateDate) and the end value (lastModified) are non-empty; if either bound is
		// missing, no date filter is added at all.
		if(doc_condition.getDateType() != null && doc_condition.getDateType().equals("create") && doc_condition.getDocCreateDate() != null && !doc_condition.getDocCreateDate().equals("") && doc_condition.getLastModified() != null && !doc_condition.getLastModified().equals("")){ 
			sql = new StringBuilder().append(sql).append(" and docCreateDate > ? and docCreateDate < ?").toString();
			params.add(doc_condition.getDocCreateDate());
			// The end bound gets " 23:59:59" appended so documents from the whole last day fall
			// inside the range; both comparisons are strict, so a row exactly at a bound is
			// excluded.
			params.add(doc_condition.getLastModified() + " 23:59:59");
		}
		// The "modified" branch filters on lastModified with the same two bounds; dateType holds
		// one value, so at most one of the two range branches runs.
		if(doc_condition.getDateType() != null && doc_condition.getDateType().equals("modified") && doc_condition.getLastModified() != null && !doc_condition.getLastModified().equals("") && doc_condition.getDocCreateDate() != null && !doc_condition.getDocCreateDate().equals("")){
			sql = new StringBuilder().append(sql).append(" and lastModified > ? and lastModified < ?").toString(); 
			params.add(doc_condition.getDocCreateDate());
			params.add(doc_condition.getLastModified() + " 23:59:59");
		}
		if(doc_condition.getDocCreated() != null && !doc_condition.getDocCreated().equals("")) { sql = new StringBuilder().append(sql).append(" and docCreated = ?").toString(); params.add(doc_condition.getDocCreated()); }
		if(doc_condition.getDocUpload() != null && !doc_condition.getDocUpload().equals("")) { sql = new StringBuilder().append(sql).append(" and docUpload = ?").toString(); params.add(doc_condition.getDocUpload()); }
		// The name filter is a substring match, so "spec" becomes "%spec%"; any % or _ typed by
		// the user still acts as a LIKE wildcard.
		if(doc_condition.getDocName() != null && !doc_condition.getDocName().equals("")) { sql = new StringBuilder().append(sql).append(" and docName like ?").toString(); params.add("%" + doc_condition.getDocName() + "%"); }
		if(doc_condition.getCateName() != null && !doc_condition.getCateName().equals("")) { sql = new StringBuilder().append(sql).append(" and cateName = ?").toString(); params.add(doc_condition.getCateName()); }
		ps = conn.prepareStatement(sql);
		// Placeholders are numbered from 1 in the order the filters were appended. For example,
		// dateType "create" with both bounds set plus docName "spec" gives params [start, end + "
		// 23:59:59", "%spec%"], bound to positions 1, 2 and 3.
		for (int i = 0; i < params.size(); i++) {
			ps.setString(i + 1, params.get(i));
		}
		rs = ps.executeQuery();
		JSONObject doc = null;
		while(rs.next()){
			doc = new JSONObject();
			doc.put("docId", rs.getInt("docId"));
			doc.put("nodeType", "2");
			doc.put("cateId", rs.getInt("cateId"));
			doc.put("cateName", rs.getString("cateName"));
			doc.put("dirId", rs.getInt("dirId"));
			doc.put("dirName", rs.getString("dirName"));
			doc.put("docName", rs.getString("docName"));
			doc.put("docCreated", rs.getString("docCreated"));
			doc.put("docCreateDate", StringUtil.getFormatDate(rs.getTimestamp("docCreateDate")));
			doc.put("docUpLoad", rs.getString("docUpLoad"));
			doc.put("docDown", rs.getInt("docDown"));
			doc.put("lastModified",  StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr = new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap;
	}
	
	@Override
	public List getAllDoc(Connection conn) throws SQLException {
		List docList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, lastModified," +
				"docType,docSize, description, fileDirPath from testcenter.documentinfo";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		DocumentInfo doc = null;
		while(rs.next()){
			doc = new DocumentInfo();
			doc.setDocId(rs.getInt("docId"));
			doc.setCateId(rs.getInt("cateId"));
			doc.setCateName(rs.getString("cateName"));
			doc.setDirId(rs.getInt("dirId"));
			doc.setDirName(rs.getString("dirName"));
			doc.setDocName(rs.getString("docName"));
			doc.setDocCreated(rs.getString("docCreated"));
			doc.setDocCreateDate(StringUtil.getFormatDate(rs.getTimestamp("docCreateDate")));
			doc.setDocUpload(rs.getString("docUpLoad"));
			doc.setDocDown(rs.getInt("docDown"));
			// docUploadDate is copied as the driver's string form, while the creation and modified
			// timestamps go through StringUtil.getFormatDate.
			doc.setDocUploadDate(rs.getString("docUpLoadDate"));
			doc.setLastModified(StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.setDocType(rs.getString("docType"));
			doc.setDocSize(rs.getString("docSize"));
			doc.setDescription(rs.getString("description"));
			doc.setFileDirPath(rs.getString("fileDirPath"));
			docList.add(doc);
		}
		rs.close();
		ps.close();
		return docList;
	}

	@Override
	public List searchDoc(Connection conn, DocumentInfo doc) throws SQLException {
		List docList = new ArrayList();
		PreparedStatement sta = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate," +
				" docUpload, docDown, docUploadDate, docType,docSize, description, fileDirPath,lastModified from testcenter.documentinfo where 1=1";
		// filter values are bound as statement parameters in the order they are added
		List<String> params = new ArrayList<String>();
		if(doc.getDateType() != null && doc.getDateType().equals("create") && doc.getDocCreateDate() != null && !doc.getDocCreateDate().equals("") && doc.getLastModified() != null && !doc.getLastModified().equals("")){ 
			sql = new StringBuilder().append(sql).append(" and docCreateDate > ? and docCreateDate < ?").toString();
			params.add(doc.getDocCreateDate());
			params.add(doc.getLastModified() + " 23:59:59");
		}
		if(doc.getDateType() != null && doc.getDateType().equals("modified") && doc.getLastModified() != null && !doc.getLastModified().equals("") && doc.getDocCreateDate() != null && !doc.getDocCreateDate().equals("")){
			sql = new StringBuilder().append(sql).append(" and lastModified > ? and lastModified < ?").toString(); 
			params.add(doc.getDocCreateDate());
			params.add(doc.getLastModified() + " 23:59:59");
		}
		if(doc.getDocCreated() != null && !doc.getDocCreated().equals("")) { sql = new StringBuilder().append(sql).append(" and docCreated = ?").toString(); params.add(doc.getDocCreated()); }
		if(doc.getDocUpload() != null && !doc.getDocUpload().equals("")) { sql = new StringBuilder().append(sql).append(" and docUpload = ?").toString(); params.add(doc.getDocUpload()); }
		if(doc.getDocName() != null && !doc.getDocName().equals("")) { sql = new StringBuilder().append(sql).append(" and docName like ?").toString(); params.add("%" + doc.getDocName() + "%"); }
		if(doc.getCateName() != null && !doc.getCateName().equals("")) { sql = new StringBuilder().append(sql).append(" and cateName = ?").toString(); params.add(doc.getCateName()); }
		sta = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			sta.setString(i + 1, params.get(i));
		}
		rs = sta.executeQuery();
		DocumentInfo docObj = null;
		while(rs.next()){
			docObj = new DocumentInfo();
			docObj.setDocId(rs.getInt("docId"));
			docObj.setCateId(rs.getInt("cateId"));
			docObj.setCateName(rs.getString("cateName"));
			docObj.setDirId(rs.getInt("dirId"));
			docObj.setDirName(rs.getString("dirName"));
			docObj.setDocName(rs.getString("docName"));
			docObj.setDocCreated(rs.getString("docCreated"));
			docObj.setDocCreateDate(StringUtil.getFormatDate(rs.getTimestamp("docCreateDate")));
			docObj.setDocUpload(rs.getString("docUpLoad"));
			// Setter order here does not matter, because each column is read by name rather than
			// by position.
			docObj.setLastModified(StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			docObj.setDocDown(rs.getInt("docDown"));
			docObj.setDocUploadDate(rs.getString("docUpLoadDate"));
			docObj.setDocType(rs.getString("docType"));
			docObj.setDocSize(rs.getString("docSize"));
			docObj.setDescription(rs.getString("description"));
			docObj.setFileDirPath(rs.getString("fileDirPath"));
			docList.add(docObj);
		}
		rs.close();
		sta.close();
		return docList;
	}

	@Override
	public boolean checkFileName(Connection conn, int dirId, String fileName) throws SQLException {
		boolean exist = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docName from testcenter.documentinfo where dirId = ? and docName = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, dirId);
		ps.setString(2, fileName);
		rs = ps.executeQuery();
		if(rs.next())
		{
			exist = true;
		}
		rs.close();
		ps.close();
		return exist;
	}

	@Override
	public List<String> checkByDirFileName(Connection conn, int dirId) throws SQLException {
		List<String> existFileNameList = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docName from testcenter.documentinfo where dirId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, dirId);
		rs = ps.executeQuery();
		while(rs.next())
		{
			existFileNameList.add(rs.getString("docName"));
		}
		rs.close();
		ps.close();
		return existFileNameList;
	}	
	
	@Override
	public int addDoc(Connection conn, DocumentInfo doc) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = 0;
		String sql = "insert into testcenter.documentinfo(cateId, " +
				"cateName, dirId, dirName, docName, docCreated, docCreateDate," +
				" docUpload, docDown, docUploadDate, lastModified,docType," +
				"docSize, description, fileDirPath) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		ps = conn.prepareStatement(sql);
		// The index counter must follow the column list of the INSERT exactly; adding or
		// reordering a column means moving its setter to the matching position.
		int index = 1;
		ps.setInt(index++, doc.getCateId());
		ps.setString(index++, doc.getCateName());
		ps.setInt(index++, doc.getDirId());
		ps.setString(index++, doc.getDirName());
		ps.setString(index++, doc.getDocName());
		ps.setString(index++, doc.getDocCreated());
		ps.setString(index++, doc.getDocCreateDate());
		ps.setString(index++, doc.getDocUpload());
		ps.setInt(index++, doc.getDocDown());
		ps.setString(index++, doc.getDocUploadDate());
		ps.setString(index++, doc.getLastModified());
		ps.setString(index++, doc.getDocType());
		ps.setString(index++, doc.getDocSize());
		ps.setString(index++, doc.getDescription());
		ps.setString(index++, doc.getFileDirPath());
		ps.executeUpdate();	
		// Only the generated-keys ResultSet's first column of its first row is read; the statement
		// is closed afterwards.
		rs = ps.getGeneratedKeys();
		if(rs.next()) {
			id = rs.getInt(1);
		}
		ps.close();
		return id;
	}

	@Override
	public void upDoc(Connection conn, DocumentInfo doc) throws SQLException {
		PreparedStatement ps = null;
		String sql = "update testcenter.documentinfo set docUpload = ?, lastModified = ? where docId = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, doc.getDocUpload());
		ps.setString(2, doc.getLastModified());
		ps.setInt(3, doc.getDocId());
		ps.executeUpdate();	
		ps.close();
	}

	@Override
	public void upDocDown(Connection conn, DocumentInfo doc) throws SQLException {
		PreparedStatement ps = null;
		// The increment runs inside the database, so two concurrent calls each add one rather than
		// overwriting a value read in Java.
		String sql = "update testcenter.documentinfo set docDown = (docDown + 1)  where docId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, doc.getDocId());
		ps.executeUpdate();	
		ps.close();
	}
	
	@Override
	public void batchUpDocDown(Connection conn, List<DocumentInfo> docList)
			throws SQLException {
		PreparedStatement ps = null;
		String sql = "update testcenter.documentinfo set docDown = (docDown + 1)  where docId = ?";
		ps = conn.prepareStatement(sql);
		int docListLen = docList.size();
		for (int i = 0; i < docListLen; i++) {
			ps.setInt(1,docList.get(i).getDocId());
			ps.addBatch();	
		}
		ps.executeBatch();
		ps.close();		
	}

	@Override
	public List getAllUserName(Connection conn) throws SQLException {
		List<String> userList = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select userName from testcenter.user_table";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while(rs.next()){
			userList.add(rs.getString("userName"));
		}
		rs.close();
		ps.close();
		return userList;
	}

	@Override
	public void delFile(Connection conn, Integer docId) throws SQLException {
		PreparedStatement ps = null;
		String sql = "delete from " +
				"testcenter.documentinfo where docId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, docId);
		ps.executeUpdate();
		ps.close();
	}  
}
