/*
 * Reads, filters, inserts, updates and deletes rows of the testcenter.documentinfo table through a
 * JDBC Connection that the caller passes in. The four getDoc variants turn each row into a
 * JSONObject and group these into JSONArrays in a map keyed by dirId. getAllDoc and searchDoc
 * return DocumentInfo beans in a flat list instead. getDoc_doc and searchDoc build their WHERE
 * clause from the non-empty fields of a DocumentInfo, adding each placeholder and its value in the
 * same order. Methods close the statements they prepare but never commit or close the Connection,
 * so the caller owns transactions and the connection's lifetime.
 */
package com.lormeria.cbod.flex.dm.dao.impl;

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

/**
 * 文件目录数据访问
 * 
 */
public class DMDocDaoImpl implements IDMDocDao{
	/**
	 * Loads every document row with no filter and no ORDER BY, grouped by dirId. An empty table
	 * gives an empty map, not null. Inside each array, entries keep the order in which the
	 * database returned the rows.
	 */
	public Map<Integer, JSONArray> getDoc(Connection conn) throws SQLException{
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate,"
				 	+ " docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from testcenter. documentinfo ";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		JSONObject doc = null;
		while(rs.next()){
			doc = new JSONObject();
			doc.put("docId", rs.getInt("docId"));
			// Every JSON entry gets the fixed string "2" under nodeType. All four grouping methods
			// write this same constant, so they must be changed together.
			doc.put("nodeType", "2");
			doc.put("cateId", rs.getInt("cateId"));
			doc.put("cateName", rs.getString("cateName"));
			doc.put("dirId", rs.getInt("dirId"));
			doc.put("dirName", rs.getString("dirName"));
			doc.put("docName", rs.getString("docName"));
			doc.put("docCreated", rs.getString("docCreated"));
			// Timestamps become strings through StringUtil.getFormatDate, so the output format is
			// whatever that helper produces, not the driver's default.
			doc.put("docCreateDate", StringUtil.getFormatDate(rs.getTimestamp("docCreateDate")));
			// The JSON key is spelled "docUpLoad" with a capital L in all grouping methods, and
			// readers of this map must use that exact spelling.
			doc.put("docUpLoad", rs.getString("docUpLoad"));
			doc.put("docDown", rs.getInt("docDown"));
			doc.put("lastModified", StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			
			// Gets the array already collected for this dirId or starts a new one. The put is
			// needed for a new array and is harmless for an existing one. Example: rows with dirId
			// 5, 7, 5 give {5:[first, third], 7:[second]}.
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr =  new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap ;
	}

	/**
	 * Returns documents created within the last recent days, grouped by dirId as in getDoc.
	 * TO_DAYS compares calendar days, not elapsed hours: recent = 0 keeps only documents created
	 * today, and recent = 7 keeps today plus the seven days before it. A negative value matches
	 * nothing. A row with a null docCreateDate makes the comparison null, so that row is excluded.
	 */
	public Map<Integer, JSONArray> getDoc_recent(Connection conn, int recent) throws SQLException {
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>();
		PreparedStatement ps = null;
		ResultSet rs = null;
	// recent is an int, so the text appended to the SQL is only a number with an optional sign.
	String sql = new StringBuilder(
			"select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate,"
					+ " docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from testcenter.documentinfo where " 
					+" TO_DAYS(NOW()) - TO_DAYS(docCreateDate) <= ").append(recent).toString();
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
			doc.put("lastModified", StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			// Only this variant adds a "selected" key, and its value is the string "false", not a
			// JSON boolean.
			doc.put("selected", "false");
			
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr =  new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap ;
	}

	/**
	 * 按创建日期倒序获取前 limit 个文件
	 */
	public Map<Integer, JSONArray> getDoc_limit(Connection conn, int limit)
			throws SQLException {
		// Rows come back newest first and are cut to limit rows before grouping. The HashMap loses
		// the order across directories, but each dirId array keeps newest-first order. Example
		// with limit 3 and rows A(dir 1), B(dir 2), C(dir 1) gives {1:[A, C], 2:[B]}.
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder(
			"select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate,"
					+ " docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from testcenter.documentinfo order by docCreateDate desc limit ").append(limit).toString();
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
			doc.put("lastModified", StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr =  new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap ;
	}

	/**
	 * Filters documents by the non-empty fields of doc_condition and groups them by dirId. It uses
	 * the same filter rules as searchDoc, and the two should be kept in step. "where 1=1" lets
	 * every optional filter begin with " and ".
	 */
	public Map<Integer, JSONArray> getDoc_doc(Connection conn,
			DocumentInfo doc_condition) throws SQLException {
		Map<Integer, JSONArray> docMap = new HashMap<Integer, JSONArray>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, " +
				     "docCreated, docCreateDate, docUpload, docDown, docUploadDate, docType," +
				     "docSize, description, fileDirPath,lastModified from testcenter.documentinfo where 1=1";
		// 查询条件的值以参数方式绑定
		List<String> params = new ArrayList<String>();
		// In both date modes, the condition's docCreateDate field holds the range start and its
		// lastModified field holds the range end. Both must be non-empty or no date filter is
		// added. The end gets " 23:59:59" appended so records from any time on the end day, up to
		// its last whole second, fall inside the strict < bound.
		if(doc_condition.getDateType() != null && doc_condition.getDateType().equals("create") &&
				doc_condition.getDocCreateDate() != null && !doc_condition.getDocCreateDate().equals("") && 
				doc_condition.getLastModified() != null && !doc_condition.getLastModified().equals("")){
			sql += " and docCreateDate > ? and docCreateDate < ?";
			params.add(doc_condition.getDocCreateDate());
			params.add(doc_condition.getLastModified() + " 23:59:59");
		}
		// dateType can equal at most one of "create" or "modified", so at most one date range is
		// added. A null or any other dateType adds no date filter.
		if(doc_condition.getDateType() != null && doc_condition.getDateType().equals("modified") && 
				doc_condition.getLastModified() != null && !doc_condition.getLastModified().equals("") && 
				doc_condition.getDocCreateDate() != null && !doc_condition.getDocCreateDate().equals("")){
			sql += " and lastModified > ? and lastModified < ?";
			params.add(doc_condition.getDocCreateDate());
			params.add(doc_condition.getLastModified() + " 23:59:59");
		}
		// docCreated, docUpload and cateName must match exactly. These filters combine with AND,
		// so every non-empty field narrows the result.
		if(doc_condition.getDocCreated() != null && !doc_condition.getDocCreated().equals("")){
			sql += " and docCreated = ?";
			params.add(doc_condition.getDocCreated());
		}
		if(doc_condition.getDocUpload() != null && !doc_condition.getDocUpload().equals("")){
			sql += " and docUpload = ?";
			params.add(doc_condition.getDocUpload());
		}
		// docName matches anywhere in the name because the value is wrapped in %. Any % or _ the
		// user types keeps its LIKE wildcard meaning.
		if(doc_condition.getDocName() != null && !doc_condition.getDocName().equals("")){
			sql += " and docName like ?";
			params.add("%" + doc_condition.getDocName() + "%");
		}
		if(doc_condition.getCateName() != null && !doc_condition.getCateName().equals("")){
			sql += " and cateName = ?";
			params.add(doc_condition.getCateName());
		}
		ps = conn.prepareStatement(sql);
		// Each placeholder and its value were appended together, so the list order equals the
		// placeholder order. JDBC counts parameters from 1, which is why i + 1 is used. Every
		// value is bound as a string, including the dates.
		for(int i = 0; i < params.size(); i++){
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
			doc.put("lastModified", StringUtil.getFormatDate(rs.getTimestamp("lastModified")));
			doc.put("docType", rs.getString("docType"));
			doc.put("docSize", rs.getString("docSize"));
			doc.put("description", rs.getString("description"));
			doc.put("fileDirPath", rs.getString("fileDirPath"));
			
			JSONArray docArr = docMap.get(doc.getInt("dirId"));
			if(null == docArr){
				docArr =  new JSONArray();
			}
			docArr.add(doc);
			docMap.put(doc.getInt("dirId"), docArr);
		}
		rs.close();
		ps.close();
		return docMap;
	}


	/**
	 * Returns every row as a DocumentInfo bean in a raw List, with no grouping and no nodeType.
	 * Unlike the JSON variants, it also fills docUploadDate.
	 */
	public List getAllDoc(Connection conn) throws SQLException {
		List docList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate,"
			+ " docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from testcenter.documentinfo";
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
			// docUploadDate is read as the driver's plain string. It does not pass through
			// getFormatDate as the other two dates do, so its format may differ from theirs.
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

	/**
	 * Builds the same optional filters as getDoc_doc, with the same start/end field roles and the
	 * same 23:59:59 end suffix, but returns a flat list of DocumentInfo beans. A condition with no
	 * non-empty fields returns every row.
	 */
	public List searchDoc(Connection conn, DocumentInfo doc) throws SQLException{
		List docList = new ArrayList();
		PreparedStatement sta = null;
		ResultSet rs = null;
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, " +
				     "docCreated, docCreateDate, docUpload, docDown, docUploadDate, docType," +
				     "docSize, description, fileDirPath,lastModified from testcenter.documentinfo where 1=1";
		// 查询条件的值以参数方式绑定
		List<String> params = new ArrayList<String>();
		if(doc.getDateType() != null && doc.getDateType().equals("create") &&
				doc.getDocCreateDate() != null && !doc.getDocCreateDate().equals("") &&
				doc.getLastModified() != null && !doc.getLastModified().equals("")){
			sql += " and docCreateDate > ? and docCreateDate < ?";
			params.add(doc.getDocCreateDate());
			params.add(doc.getLastModified() + " 23:59:59");
		}
		if(doc.getDateType() != null && doc.getDateType().equals("modified") && 
				doc.getLastModified() != null && !doc.getLastModified().equals("") &&
				doc.getDocCreateDate() != null && !doc.getDocCreateDate().equals("")){
			sql += " and lastModified > ? and lastModified < ?";
			params.add(doc.getDocCreateDate());
			params.add(doc.getLastModified() + " 23:59:59");
		}
		if(doc.getDocCreated() != null && !doc.getDocCreated().equals("")){
			sql += " and docCreated = ?";
			params.add(doc.getDocCreated());
		}
		if(doc.getDocUpload() != null && !doc.getDocUpload().equals("")){
			sql += " and docUpload = ?";
			params.add(doc.getDocUpload());
		}
		if(doc.getDocName() != null && !doc.getDocName().equals("")){
			sql += " and docName like ?";
			params.add("%" + doc.getDocName() + "%");
		}
		if(doc.getCateName() != null && !doc.getCateName().equals("")){
			sql += " and cateName = ?";
			params.add(doc.getCateName());
		}
		sta = conn.prepareStatement(sql);
		for(int i = 0; i < params.size(); i++){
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

	/**
	 * 文件名字是否存在
	 */
	public boolean checkFileName(Connection conn, int dirId, String fileName) throws SQLException{
		// Returns true as soon as one row in directory dirId has exactly this docName. Only the
		// first row is looked at. Whether case or trailing spaces matter depends on the column's
		// collation in the database.
		boolean exist = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docName from testcenter.documentinfo where dirId = ? and docName = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, dirId);
		ps.setString(2, fileName);
		rs = ps.executeQuery();
		if(rs.next()){
			exist = true;
		}
		rs.close();
		ps.close();
		return exist;
	}
	
	/**
	 * 获取 目录下的文件名
	 */
	public List<String> checkByDirFileName(Connection conn, int dirId) throws SQLException{
		// Returns every docName in the directory, keeping duplicates, or an empty list when there
		// are none. A caller can then check many candidate names against one query result instead
		// of calling checkFileName repeatedly.
		List<String> existFileNameList = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select docName from testcenter.documentinfo where dirId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, dirId);
		rs = ps.executeQuery();
		while(rs.next()){
			existFileNameList.add(rs.getString("docName"));
		}
		rs.close();
		ps.close();
		
		return existFileNameList;
	}
	
	
	/**
	 * Inserts one row without docId, so the database assigns it, and returns that generated key.
	 * It returns 0 if the driver reports no key. The fifteen setters fill the placeholders in
	 * column-list order through index++. A new column needs its setter added at the matching
	 * position.
	 */
	public int addDoc(Connection conn, DocumentInfo doc) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = 0;
		String sql = "insert into testcenter.documentinfo(cateId, cateName, dirId, dirName, docName, docCreated, " +
				"docCreateDate, docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath) values " +
				"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// RETURN_GENERATED_KEYS must be requested here, or getGeneratedKeys below has no key to
		// return.
		ps = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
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
		
		rs = ps.getGeneratedKeys();
		if(rs.next()){
			id = rs.getInt(1);
		}
		ps.close();
		return id;
	}

	/**
	 * 更新文件上传人及最后修改日期
	 */
	public void upDoc(Connection conn, DocumentInfo doc) throws SQLException{
		PreparedStatement ps = null;
		String sql = "update testcenter.documentinfo set docUpload = ?, lastModified = ? where docId = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, doc.getDocUpload());
		ps.setString(2, doc.getLastModified());
		ps.setInt(3, doc.getDocId());
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * 更新 下载 docDown
	 */
	public void upDocDown(Connection conn, DocumentInfo doc) throws SQLException{
		PreparedStatement ps = null;
		String sql = "update testcenter.documentinfo set docDown = (docDown + 1) " +
				" where docId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, doc.getDocId());
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * 批量 更新 docDown
	 */
	public void batchUpDocDown(Connection conn, List<DocumentInfo> docList) throws SQLException{
		PreparedStatement ps = null;
		String sql = "update testcenter.documentinfo set docDown = (docDown + 1) " +
			" where docId = ?";
		ps = conn.prepareStatement(sql);
		int docListLen = docList.size();
		for(int i = 0; i < docListLen; i++){
			ps.setInt(1, docList.get(i).getDocId());
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	

	/**
	 * Reads every userName from testcenter.user_table, not from the document table, in database
	 * order, and returns them as a raw List.
	 */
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
	
	/**
	 * 文件删除
	 */
	public void delFile(Connection conn, Integer docId) throws SQLException{
		PreparedStatement ps = null;
		String sql = "delete from " +
				"testcenter.documentinfo where docId = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, docId);
		ps.executeUpdate();
		ps.close();
	}
}
