/*
 * Keeps the links between plan versions and requirement versions in the plan_version_req table,
 * inside the schema that setDatabase(projectId) names. Each method reads its inputs from
 * JSONObject keys such as projectId, versionId, reqId, reqVersionNumber and versionReqArr, opens
 * its own session, and runs JDBC on that session's connection with auto-commit off. The method
 * ends by committing or rolling back. Lookups return JSONArrays of JSONObjects with camelCase
 * keys, and isRelateVersionReq reports whether a link exists. getNotRelateVersion lists testplan
 * rows not yet linked to a requirement version, and the add and delete methods batch many rows
 * into one transaction.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 版本需求关联操作
 */
public class PlanVersionReqDaoImpl extends UserInfoDAO implements IPlanVersionReqDao{

	/**
	 * @see IPlanVersionReqDao#getVersionReq(JSONObject)
	 */
	public JSONArray getVersionReq(JSONObject paramObj) throws SQLException {

		JSONObject versionReqObj = paramObj;
		
		// Read before the try, so a missing or non-numeric projectId fails before any session is
		// opened; the same value both picks the schema and is bound as project_id.
		Integer projectId = versionReqObj.getInt("projectId");
		
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is turned off even for this read, so the commit below is what ends the
			// transaction.
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append("select id,req_id,req_name,req_version_number ");
			sql.append("from ");
			sql.append(setDatabase(projectId));
			sql.append(".plan_version_req ");
			sql.append("where project_id = ? and version_id = ?");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setString(2, versionReqObj.getString("versionId"));
			
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while(rs.next()){
				versionReq = new JSONObject();
				// Every column is read with getString, so numeric ids reach the JSON as strings.
				versionReq.put("id", rs.getString("id"));
				versionReq.put("reqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				
				versionReqArr.add(versionReq);
			}
			
			conn.commit();
		}  catch (Exception e) {
			// Errors are rolled back and printed, not rethrown, so the caller receives the links
			// collected so far or an empty array.
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return  versionReqArr;
	}
	/**
	 * @see IPlanVersionReqDao#getVersionReqByReqIdAndVersionId(JSONObject)
	 */
	public JSONArray getVersionReqByReqIdAndVersionId(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		
		Integer projectId = versionReqObj.getInt("projectId");
		
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append("select id,version_id,version_name,req_id,req_name,req_version_number ");
			sql.append("from ");
			sql.append(setDatabase(projectId));
			sql.append(".plan_version_req ");
			// Only project_id is filtered, so every link of the project comes back, each with both
			// its version and its requirement fields.
			sql.append("where project_id = ? ");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while(rs.next()){
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("versionId", rs.getString("version_id"));
				versionReq.put("versionName", rs.getString("version_name"));
				versionReq.put("reqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				
				versionReqArr.add(versionReq);
			}
			
			conn.commit();
		}  catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return  versionReqArr;
	}
	
	public JSONArray getRelateVersionReqByReqId(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		
		Integer projectId = versionReqObj.getInt("projectId");
		
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append("select id,version_id,version_name,req_id,req_name,req_version_number ");
			sql.append("from ");
			sql.append(setDatabase(projectId));
			sql.append(".plan_version_req ");
			// One requirement version can be linked to several plan versions, and each match
			// becomes one element. reqId and reqName are left out because the caller already
			// supplied them.
			sql.append("where project_id = ? and req_id = ? and req_version_number = ?");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setString(2, versionReqObj.getString("reqId"));
			pstmt.setString(3, versionReqObj.getString("reqVersionNumber"));
			
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while(rs.next()){
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("versionId", rs.getString("version_id"));
				versionReq.put("versionName", rs.getString("version_name"));
				versionReq.put("reqVersionNumber", rs.getString("req_version_number"));
				
				versionReqArr.add(versionReq);
			}
			
			conn.commit();
		}  catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return  versionReqArr;
	}
	
	public JSONArray getNotRelateVersion(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		
		Integer projectId = versionReqObj.getInt("projectId");
		
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append( "select pk_id,name,tier ");
			sql.append( "from ").append(setDatabase(projectId)).append(".testplan ");
			// The subquery collects the version ids already linked to the given requirement
			// version. Any testplan row of the project outside that set is a version still free to
			// link.
			sql.append( "where project_id = ? and pk_id not in (select version_id from ").append(setDatabase(projectId)).append(".plan_version_req "); 
			sql.append( "where project_id = ? and req_id = ? and req_version_number = ?)");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			// projectId is bound twice, once for the outer testplan filter and once for the
			// subquery.
			pstmt.setInt(2, versionReqObj.getInt("projectId"));
			pstmt.setString(3, versionReqObj.getString("reqId"));
			pstmt.setString(4, versionReqObj.getString("reqVersionNumber"));
			
			rs = pstmt.executeQuery();
			JSONObject version = null;
			while(rs.next()){
				// only plans whose tier code has length 3
				if (rs.getString("tier").length() == 3) {
					version = new JSONObject();
					version.put("id", rs.getString("pk_id"));
					version.put("versionName", rs.getString("name"));
					
					versionArr.add(version);
				}
			}
			
			conn.commit();
		}  catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return  versionArr;
	}
	/**
	 * @see IPlanVersionReqDao#isRelateVersionReq(JSONObject)
	 */
	public boolean isRelateVersionReq(JSONObject paramObj) throws SQLException {
		JSONObject versionReqObj = paramObj;
		
		Integer projectId = versionReqObj.getInt("projectId");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean isExists = false;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			StringBuilder sql = new StringBuilder();
			sql.append("select id ");
			sql.append("from ");
			sql.append(setDatabase(projectId));
			sql.append(".plan_version_req ");
			// reqVersionNumber is not part of the filter, so a link to any version of the
			// requirement counts as existing.
			sql.append("where project_id = ? and version_id = ? and req_id = ?");
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setString(2, versionReqObj.getString("versionId"));
			pstmt.setString(3, versionReqObj.getString("reqId"));
			
			rs = pstmt.executeQuery();
			
			// One matching row is enough; on failure isExists stays false.
			if(rs.next()){
				isExists = true;
			}
			conn.commit();
		}  catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return  isExists;
	}
	
	public int addVersionReq(Object paramObj) throws SQLException {
		JSONObject versionReqObj = (JSONObject)paramObj; 
		
		Integer projectId = versionReqObj.getInt("projectId");
		// Each element holds versionId, versionName, reqId, reqName and reqVersionNumber, while
		// project_id always comes from the outer object.
		JSONArray versionReqArr = versionReqObj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int id = -1;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append("insert into ");
			sql.append(setDatabase(projectId));
			sql.append(".plan_version_req (project_id,version_id,version_name,req_id,req_name,req_version_number) values(?,?,?,?,?,?)");
			
			pstmt = conn.prepareStatement(sql.toString());
			JSONObject versionReq = null;
			for(int i=0;i<versionReqArr.size();i++){
				versionReq = versionReqArr.getJSONObject(i);
				
				pstmt.setInt(1, versionReqObj.getInt("projectId"));
				pstmt.setString(2, versionReq.getString("versionId"));
				pstmt.setString(3, versionReq.getString("versionName"));
				pstmt.setString(4, versionReq.getString("reqId"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, versionReq.getString("reqVersionNumber"));
				pstmt.addBatch();
			}
			// All rows are sent as one batch and committed together, so either all links are
			// stored or, on an SQLException, all are rolled back.
			pstmt.executeBatch();
			
			conn.commit();
		} catch(SQLException e) {
			conn.rollback();
			// Unlike the lookups, the SQLException is rethrown after the rollback, so the caller
			// sees the failure.
			throw e;
		}  finally {
			closeSession(rs, pstmt, conn, session);
		}
		return  id;
	}
	
	public void delVersionReq(Object paramObj) throws SQLException {
		JSONObject versionReqObj = (JSONObject)paramObj;
		
		Integer projectId = versionReqObj.getInt("projectId");
		// Here versionReqArr holds plain integer link ids, not objects as in addVersionReq.
		JSONArray versionReqIdArr = versionReqObj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;

		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append("delete from ");
			sql.append(setDatabase(projectId));
			// project_id is part of the condition, so an id that belongs to another project
			// deletes nothing.
			sql.append(".plan_version_req where id = ? and project_id = ?");
			
			pstmt = conn.prepareStatement(sql.toString());
			
			for(int i=0;i<versionReqIdArr.size();i++){
				pstmt.setInt(1, versionReqIdArr.getInt(i));
				pstmt.setInt(2, versionReqObj.getInt("projectId"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			conn.commit();
		}  catch (Exception e) {
			// A failed batch is rolled back and only printed, so the caller cannot tell that
			// nothing was deleted.
			conn.rollback();
			e.printStackTrace();
		} finally {
			// No result set is opened by a delete, so null is passed in its place.
			closeSession(null, pstmt, conn, session);
		}
	}
}
