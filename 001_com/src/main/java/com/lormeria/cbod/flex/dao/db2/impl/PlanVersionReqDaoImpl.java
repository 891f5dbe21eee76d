/*
 * Links plan versions to requirement versions through the plan_version_req table, in the schema
 * that the inherited setDatabase derives from the project id. Every method takes a net.sf.json
 * JSONObject whose keys name the filter values. Each method opens a session, turns off auto-commit
 * on its connection, runs one statement or batch, commits, and closes everything through
 * closeSession. Reads return JSONArrays of JSONObjects with camelCase keys. When a read fails, the
 * error is rolled back and printed, and an empty or partial result comes back. addVersionReq
 * rethrows its SQLException after rolling back; delVersionReq only prints its failure.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class PlanVersionReqDaoImpl extends UserInfoDAO implements
		IPlanVersionReqDao {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao#getVersionReq(net.
	 * sf.json.JSONObject)
	 */
	public net.sf.json.JSONArray getVersionReq(JSONObject paramObj)
			throws SQLException {
		// projectId and versionId must be present: net.sf.json getInt/getString throw
		// JSONException for a missing key, and these reads happen outside the try block. The local
		// projectId only chooses the schema, and the bound value is read from the JSON again.
		JSONObject versionReqObj = paramObj;
		Integer projectId = versionReqObj.getInt("projectId");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		try {
			session = this.openSession();
			conn = session.connection();
			// Even reads run with auto-commit off, which is why each method ends with an explicit
			// commit.
			conn.setAutoCommit(false);

			String sql = new StringBuilder(
					"select id,req_id,req_name,req_version_number from ")
					.append(this.setDatabase(projectId)).append(
							".plan_version_req where project_id = ? and version_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setString(2, versionReqObj.getString("versionId"));
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while (rs.next()) {
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("reqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs
						.getString("req_version_number"));
				versionReqArr.add(versionReq);
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return versionReqArr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao#getVersionReqByReqIdAndVersionId
	 * (net.sf.json.JSONObject)
	 */
	public net.sf.json.JSONArray getVersionReqByReqIdAndVersionId(
			JSONObject paramObj) throws SQLException {
		// Only projectId is read from the JSON. The query returns every link row of the project,
		// with version and requirement fields.
		JSONObject versionReqObj = paramObj;
		Integer projectId = versionReqObj.getInt("projectId");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = new StringBuilder("select ").append(
					"id,version_id,version_name,req_id,req_name,").append(
					"req_version_number from ").append(
					this.setDatabase(projectId)).append(
					".plan_version_req where project_id = ? ").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while (rs.next()) {
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("versionId", rs.getString("version_id"));
				versionReq.put("versionName", rs.getString("version_name"));
				versionReq.put("reqId", rs.getString("req_id"));
				versionReq.put("reqName", rs.getString("req_name"));
				versionReq.put("reqVersionNumber", rs
						.getString("req_version_number"));
				versionReqArr.add(versionReq);
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return versionReqArr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao#getRelateVersionReqByReqId
	 * (net.sf.json.JSONObject)
	 */
	public net.sf.json.JSONArray getRelateVersionReqByReqId(JSONObject paramObj)
			throws SQLException {
		// Returns the plan versions linked to one requirement at one version number. Each element
		// has id, versionId, versionName and reqVersionNumber, but not the requirement's id or
		// name.
		JSONObject versionReqObj = paramObj;
		Integer projectId = versionReqObj.getInt("projectId");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = new StringBuilder("select ").append(
					"id,version_id,version_name,req_id,req_name,").append(
					"req_version_number from ").append(
					this.setDatabase(projectId)).append(
					".plan_version_req where project_id = ? and req_id = ? and req_version_number = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setString(2, versionReqObj.getString("reqId"));
			pstmt
					.setString(3, versionReqObj
							.getString("reqVersionNumber"));
			rs = pstmt.executeQuery();
			JSONObject versionReq = null;
			while (rs.next()) {
				versionReq = new JSONObject();
				versionReq.put("id", rs.getString("id"));
				versionReq.put("versionId", rs.getString("version_id"));
				versionReq.put("versionName", rs.getString("version_name"));
				versionReq.put("reqVersionNumber", rs
						.getString("req_version_number"));
				versionReqArr.add(versionReq);
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return versionReqArr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao#getNotRelateVersion
	 * (net.sf.json.JSONObject)
	 */
	public net.sf.json.JSONArray getNotRelateVersion(JSONObject paramObj)
			throws SQLException {
		JSONObject versionReqObj = paramObj;
		Integer projectId = versionReqObj.getInt("projectId");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionArr = new JSONArray();
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			// Lists the project's testplan rows whose pk_id is not used as a version_id by any
			// link of this requirement at this version number. Placeholders 1 and 2 both take the
			// project id.
			String sql = new StringBuilder("select ").append(
					"pk_id,name,tier from ").append(
					this.setDatabase(projectId)).append(
					".testplan where project_id = ? ").append(
					"and pk_id not in (select version_id from ").append(
					this.setDatabase(projectId)).append(
					".plan_version_req where project_id = ? and req_id = ? and req_version_number = ?)")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setInt(2, versionReqObj.getInt("projectId"));
			pstmt.setString(3, versionReqObj.getString("reqId"));
			pstmt
					.setString(4, versionReqObj
							.getString("reqVersionNumber"));
			rs = pstmt.executeQuery();
			JSONObject version = null;
			while (rs.next()) {
				// Only plans whose tier string has exactly three characters are returned. A tier
				// of "abc" is kept and one of "abcdef" is dropped.
				if(rs.getString("tier").length()==3){
					version = new JSONObject();
					version.put("id", rs.getString("pk_id"));
					version.put("versionName", rs.getString("name"));
					versionArr.add(version);
				}				
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return versionArr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao#isRelateVersionReq
	 * (net.sf.json.JSONObject)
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
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			// Existence is checked by project, version and requirement only, so any requirement
			// version number counts as a match.
			String sql = new StringBuilder("select ").append("id from ")
					.append(this.setDatabase(projectId)).append(
							".plan_version_req where project_id = ? and ")
					.append("version_id = ? and req_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, versionReqObj.getInt("projectId"));
			pstmt.setString(2, versionReqObj.getString("versionId"));
			pstmt.setString(3, versionReqObj.getString("reqId"));
			rs = pstmt.executeQuery();
			if (rs.next())
				isExists = true;
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return isExists;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao#addVersionReq(java.lang.Object)
	 */
	public int addVersionReq(Object paramObj) throws SQLException {
		// paramObj must be a JSONObject whose versionReqArr holds objects with versionId,
		// versionName, reqId, reqName and reqVersionNumber.
		JSONObject versionReqObj = (JSONObject) paramObj;
		Integer projectId = versionReqObj.getInt("projectId");
		JSONArray versionReqArr = versionReqObj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int id=-1;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("insert into ").append(
					this.setDatabase(projectId)).append(".plan_version_req ")
					.append("(project_id,version_id,version_name,req_id,")
					.append("req_name,req_version_number) ").append(
							"values(?,?,?,?,?,?)").toString();
			// One prepared insert is reused: each element sets all six parameters and is queued
			// with addBatch. The rows are executed in one batch and committed together.
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < versionReqArr.size(); i++) {
				JSONObject versionReq = versionReqArr.getJSONObject(i);
				pstmt.setInt(1, versionReqObj.getInt("projectId"));
				pstmt.setString(2, versionReq.getString("versionId"));
				pstmt.setString(3, versionReq.getString("versionName"));
				pstmt.setString(4, versionReq.getString("reqId"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, versionReq.getString("reqVersionNumber"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;			
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		// id is never reassigned, so -1 is returned on every successful call.
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao#delVersionReq(java.lang.Object)
	 */
	public void delVersionReq(Object paramObj) throws SQLException {
		JSONObject versionReqObj = (JSONObject) paramObj;
		Integer projectId = versionReqObj.getInt("projectId");
		// Under the same key that addVersionReq reads, versionReqArr here holds plain integer row
		// ids, not objects.
		JSONArray versionReqIdArr = versionReqObj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("delete from ").append(
					this.setDatabase(projectId)).append(
					".plan_version_req where id = ? and project_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			// Each delete is limited to the given project, so an id from another project's rows is
			// not removed.
			for (int i = 0; i < versionReqIdArr.size(); i++) {
				pstmt.setInt(1, versionReqIdArr.getInt(i));
				pstmt.setInt(2, versionReqObj.getInt("projectId"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			// null is passed for the result set because a batch delete produces none.
			closeSession(null, pstmt, conn, session);
		}
	}
}
