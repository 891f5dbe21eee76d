/*
 * Runs read-only SQL reports over one project's database schema and returns JSON for versions,
 * requirements and their attributes, test scenes and cases, bugs and users. Nearly every method
 * follows the same order: it gets the schema name from setDatabase(projectId), opens a Hibernate
 * session, takes its JDBC connection, builds SQL with that schema before every table, binds
 * parameters, copies rows into JSONObject or JSONArray, and then calls closeSession. Most queries
 * share one join chain: plan_version_req to requirement to tc_req_scene to allcase, and then to
 * bug_table or mcm_case_baseinfo. A versionId of -1 means no version filter. Some methods return
 * new JSON; others write counts into value arrays that the caller passes in, and those arrays
 * start with "count" set to "0". Column names supplied by callers go through checkColumn before
 * they are placed in SQL text.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Inherits openSession, setDatabase and both closeSession overloads from UserInfoDAO; the string
 * from setDatabase is used as the schema qualifier for every table name below.
 */
public class ProjectProcessImpl extends UserInfoDAO implements IProjectProcess {

	/**
	 * Returns every testplan row of the project with planType 1 as a version object, with each
	 * column read as a string; the array is empty when there are no rows.
	 */
	@Override
	public JSONArray queryVersionAll(Integer projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray versionArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// planType is selected but not copied into the JSON; only the where clause uses it.
		String sql = "select pk_id,name,Estimate_StartDate,Estimate_EndDate,Fact_StartDate,Fact_EndDate,Description,"
				+ "created_User,created_Date,tier,planType from "
				+ database
				+ ".testplan"
				+ " where project_id = ? and planType = 1";
		ps = conn.prepareStatement(sql);
		// The index++ pattern binds placeholders in the order they appear in the SQL; any
		// placeholder added later must be bound in the same position.
		int index = 1;
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONObject version = null;
		while (rs.next()) {
			version = new JSONObject();
			version.put("id", rs.getString("pk_id"));// 版本id
			version.put("name", rs.getString("name"));// 版本名称
			version.put("estimate_startDate", rs.getString("Estimate_StartDate"));
			version.put("estimate_endDate", rs.getString("Estimate_EndDate"));
			version.put("fact_StartDate", rs.getString("Fact_StartDate"));
			version.put("fact_endDate", rs.getString("Fact_EndDate"));
			version.put("desc", rs.getString("Description"));
			version.put("created_user", rs.getString("created_User"));
			version.put("created_date", rs.getString("created_Date"));
			version.put("tier", rs.getString("tier"));
			versionArr.add(version);
		}
		// The array is filled completely before closeSession, because the ResultSet cannot be read
		// once its session and connection are closed.
		closeSession(rs, ps, conn, session);
		return versionArr;
	}

	/**
	 * Lists the attributes linked to the project through attributeproject, keeping only those with
	 * module_type 2 and show_type 2, and describes each one as a filterable requirement property
	 * with its possible values.
	 */
	@Override
	public JSONArray queryPropertyByReq(Integer projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray reqPropertyArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT ap.column_seq,a.id,a.ab_name,a.defaultvalue "
				+ "FROM " + database + ".attributeproject as ap "
				+ "inner join " + database
				+ ".attribute as a on ap.Fk_Attribute_Id = a.id "
				+ "where ap.projectId = ? and a.module_type = 2 and a.show_type = 2";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONObject req = null;
		while (rs.next()) {
			req = new JSONObject();
			req.put("id", rs.getString(2));// 属性id
			req.put("name", rs.getString(3));// 属性名称
			// The column name is "value" followed by column_seq; for example, column_seq 3 gives
			// "value3". That names one of the ra.value1 to ra.value50 columns exposed by the
			// subqueries in countReqByProperty, countReqByPropertyValue and queryReqByName.
			req.put("columnName", new StringBuilder("value").append(rs.getString(1)).toString());// 属性字段名称
			// Requirement properties are marked with the string "2"; queryBugCategory marks its
			// property with the integer 1.
			req.put("propertyType", "2");// 属性类型
			String defaultValue = rs.getString(4);
			// The default value holds the allowed values separated by semicolons; for example,
			// "High;Low" produces two entries whose name and value are both the text, each with
			// count "0". String.split drops trailing empty pieces but keeps empty pieces in the
			// middle.
			String[] valueStrArr = defaultValue != null ? defaultValue.split(";") : null;
			if(valueStrArr != null) {
				JSONArray valueArr = new JSONArray();
				JSONObject value = null;
				for(int i=0;i<valueStrArr.length;i++) {
					value = new JSONObject();
					value.put("name", valueStrArr[i]);// 属性值名称
					value.put("value", valueStrArr[i]);// 属性值
					value.put("count", "0");// 数量
					valueArr.add(value);
				}
				req.put("valueArr", valueArr);// 属性值数组
			}else {
				req.put("valueArr", "");// 属性值数组
			}
			reqPropertyArr.add(req);
		}
		closeSession(rs, ps, conn, session);
		return reqPropertyArr;
	}

	/**
	 * Counts the requirements in plan_version_req, grouped by the value held in columnName. It can
	 * be limited to one version and narrowed by property conditions, and it returns a map from
	 * property value to count as strings.
	 */
	@Override
	public JSONObject countReqByProperty(Integer projectId,Integer versionId,String columnName,JSONArray propertyConditionArr)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONObject reqCountObj = new JSONObject();
		String col = "";
		// Builds ",ra.value1,ra.value2,...,ra.value50" so that the inner select exposes all fifty
		// attribute value columns next to the requirement columns; the outer query can then refer
		// to them as r.valueN.
		for(int i=1;i<=50;i++) {
			col += new StringBuilder(",ra.value").append(i).toString();
		}
		// Only the validation matters here: the return value is ignored, but an invalid name
		// throws SQLException before columnName is placed into the SQL text further down.
		checkColumn(columnName);
		String propertyCondition = "";
		List<String> conditionValues = new ArrayList<String>();
		// A null condition array counts as no conditions.
		int propertyConditionArrLen = propertyConditionArr != null ? propertyConditionArr.size() : 0;
		for(int i=0;i<propertyConditionArrLen;i++) {
			JSONObject propertyConditionObj = propertyConditionArr.getJSONObject(i);
			String column = checkColumn(propertyConditionObj.getString("columnName"));
			JSONArray valueArr = propertyConditionObj.getJSONArray("valueArr");
			int valueArrLen = valueArr.size();
			// A condition with an empty valueArr is skipped entirely, so an "in ()" with no values
			// is never produced.
			if(valueArrLen > 0) {
				// Example: the conditions value3 [A,B] and value5 [C] give " and r.value3 in (?,?
				// ) and r.value5 in (? )" with conditionValues [A,B,C], in that order.
				propertyCondition = new StringBuilder(propertyCondition).append(" and r.").append(column).append(" in (").toString();
				for(int j=0;j<valueArrLen;j++) {
					if(j > 0) {
						propertyCondition = new StringBuilder(propertyCondition).append(",").toString();
					}
					propertyCondition = new StringBuilder(propertyCondition).append("?").toString();
					conditionValues.add(valueArr.getString(j));
				}
				propertyCondition = new StringBuilder(propertyCondition).append(" )").toString();
			}
		}
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The left join keeps requirements that have no attribute row; their value columns are
		// null and end up in a null group.
		String sql = new StringBuilder("SELECT r.").append(columnName).append(",count(r.").append(columnName).append(") "
				+ "FROM " + database + ".plan_version_req as v "
				+ "inner join " 
				+ "(SELECT r.*"+ col +" FROM " + database + ".requirement as r "
				+ "left join " + database + ".requirement_attribute_value as ra "
				+ "on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r "
				+ "on (v.req_id = r.rqid and v.project_id = r.project_id) "
				+ "where r.project_id = ? ").append(propertyCondition).toString();
		// -1 skips the version filter; versionId is an Integer, so it is appended as a number.
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
		}
		// GROUP BY has to come after every WHERE condition, so it is appended last.
		sql = new StringBuilder(sql).append(" group by r.").append(columnName).toString();
		ps = conn.prepareStatement(sql);
		// Binding order follows the SQL: the projectId placeholder first, then each condition
		// value in the order it was added.
		int index = 1;
		ps.setInt(index++, projectId);
		for (String value : conditionValues) {
			ps.setString(index++, value);
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			reqCountObj.put(rs.getString(1), rs.getString(2));
		}
		closeSession(rs, ps, conn, session);
		return reqCountObj;
	}

	/**
	 * Returns the id and name of each requirement in plan_version_req whose property column equals
	 * propertyValue, optionally limited to one version.
	 */
	@Override
	public JSONArray countReqByPropertyValue(Integer projectId,
			Integer versionId, String columnName, String propertyValue,Integer type)
			throws SQLException {
		String database = setDatabase(projectId);
		// The same fifty-column list as in countReqByProperty, so that r.valueN can be referenced
		// in the filter.
		String col = "";
		for(int i=1;i<=50;i++) {
			col += new StringBuilder(",ra.value").append(i).toString();
		}
		JSONArray reqArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT r.RQID,r.NAME "
				+ "FROM " + database + ".plan_version_req as v "
				+ "inner join " 
				+ "(SELECT r.*"+ col +" FROM " + database + ".requirement as r "
				+ "left join " + database + ".requirement_attribute_value as ra "
				+ "on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r "
				+ "on (v.req_id = r.rqid and v.project_id = r.project_id) "
				+ "where r.project_id = ? ";
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
		}
		// When type is 1, propertyValue is parsed as an int and written into the SQL as a number;
		// text that is not numeric throws NumberFormatException. Any other type binds the value as
		// a string placeholder.
		if(type == 1) {
			sql = new StringBuilder(sql).append(" and r.").append(checkColumn(columnName)).append(" = ").append(Integer.parseInt(propertyValue)).toString();
		}else {
			sql = new StringBuilder(sql).append(" and r.").append(checkColumn(columnName)).append(" = ?").toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		// This check must mirror the one above, so that the number of bound values matches the
		// number of placeholders.
		if(type != 1) {
			ps.setString(index++, propertyValue);
		}
		rs = ps.executeQuery();
		JSONObject reqObj = null;
		while (rs.next()) {
			reqObj = new JSONObject();
			reqObj.put("id", rs.getString(1));// 需求id
			reqObj.put("name", rs.getString(2));// 需求名称
			reqArr.add(reqObj);
		}
		closeSession(rs, ps, conn, session);
		return reqArr;
	}

	/**
	 * Returns every requirement of the project that has a requirement_attribute_value row, copying
	 * into each object the value of every column named in propertyArr.
	 */
	@Override
	public JSONArray queryReqByProperty(Integer projectId,JSONArray propertyArr)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray reqArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The inner join leaves out requirements without an attribute row, and projectId is bound
		// twice, once for each table's project_id.
		String sql = "SELECT r.RQID as r_rqid,r.NAME as r_name,ra.* "
				+ "FROM " + database + ".requirement as r "
				+ "inner join " + database + ".requirement_attribute_value as ra on r.rqId = ra.rqid "
				+ "where r.project_id = ? and ra.project_id = ?";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONObject req = null;
		while (rs.next()) {
			req = new JSONObject();
			req.put("id", rs.getString("r_rqid"));// 需求id
			req.put("name", rs.getString("r_name"));// 需求名称
			// A null propertyArr yields objects that carry only id and name.
			int propertyArrLen = propertyArr != null ? propertyArr.size() : 0;
			for(int i=0;i<propertyArrLen;i++) {
				JSONObject property = propertyArr.getJSONObject(i);
				// The columnName must exist in the ra.* result; otherwise JDBC throws SQLException
				// for the unknown column label.
				req.put(property.getString("columnName"), rs.getString(property.getString("columnName")));// 属性值
			}
			reqArr.add(req);
		}
		closeSession(rs, ps, conn, session);
		return reqArr;
	}
	
	/**
	 * Runs the same query as queryReqByProperty but returns nothing: it writes property values
	 * into the matching objects already in reqArr, matched by integer id.
	 */
	public void queryReqByProperty2(Integer projectId,JSONArray propertyArr,JSONArray reqArr)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT r.RQID as r_rqid,r.NAME as r_name,ra.* "
				+ "FROM " + database + ".requirement as r "
				+ "inner join " + database + ".requirement_attribute_value as ra on r.rqId = ra.rqid "
				+ "where r.project_id = ? and ra.project_id = ?";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONObject req = null;
		while (rs.next()) {
			req = new JSONObject();
			int reqId = rs.getInt("r_rqid");
			int reqArrLen = reqArr != null? reqArr.size() : 0;
			// A linear scan that stops at the first object with the same id; rows whose
			// requirement is not in reqArr change nothing. The cost is the number of rows times
			// the size of reqArr.
			for(int i=0;i<reqArrLen;i++) {
				req = reqArr.getJSONObject(i);
				if(reqId == req.getInt("id")) {
					int propertyArrLen = propertyArr != null ? propertyArr.size() : 0;
					for(int j=0;j<propertyArrLen;j++) {
						JSONObject property = propertyArr.getJSONObject(j);
						req.put(property.getString("columnName"), rs.getString(property.getString("columnName")));// 属性值
					}
					break;
				}
			}
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Returns the requirements linked to a version through plan_version_req, or to any version
	 * when versionId is -1, with each column listed in propertyArr read from the requirement row.
	 */
	@Override
	public JSONArray queryReqByVersion(Integer projectId, Integer versionId,JSONArray propertyArr)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray reqArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT r.* "
				+ "FROM " + database + ".requirement as r "
				+ "inner join " + database + ".plan_version_req as vr on r.rqId = vr.req_id "
				+ "where r.project_id = ? and vr.project_id = ?";
		// With -1, a requirement linked to several versions appears once for each plan_version_req
		// row.
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONObject req = null;
		while (rs.next()) {
			req = new JSONObject();
			req.put("id", rs.getString("rqId"));// 需求id
			req.put("name", rs.getString("name"));// 需求名称
			// propertyArr is dereferenced without a null check, so a null array throws
			// NullPointerException; pass an empty array to get only id and name.
			int propertyArrLen = propertyArr.size();
			for(int i=0;i<propertyArrLen;i++) {
				JSONObject property = propertyArr.getJSONObject(i);
				req.put(property.getString("columnName"), rs.getString(property.getString("columnName")));// 属性值
			}
			reqArr.add(req);
		}
		closeSession(rs, ps, conn, session);
		return reqArr;
	}

	/**
	 * Counts the allcase rows reached through each requirement's scenes and returns a map from
	 * fk_req_id to count. For example, a requirement with two scenes holding 3 and 2 cases gives
	 * "7":"5" for requirement 7.
	 */
	@Override
	public JSONObject countSceneCase(Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject reqCaseNum = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT rs.fk_req_id,count(rs.fk_req_id) "
				+ "FROM " + database + ".tc_req_scene as rs "
				+ "inner join " + database + ".allcase as a on rs.pk_id = a.fk_scene_id "
				+ "where rs.project_id = ? and a.project_id = ? group by rs.fk_req_id";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			reqCaseNum.put(rs.getString(1), rs.getString(2));// [需求标识:用例数量]
		}
		closeSession(rs, ps, conn, session);
		return reqCaseNum;
	}

	/**
	 * Like countSceneCase, but joined to bug_table, so it counts bug rows: a case with two bugs
	 * adds 2 to its requirement and a case without bugs adds nothing.
	 */
	@Override
	public JSONObject countSceneCaseBug(Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject reqCaseBugNum = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT rs.fk_req_id,count(rs.fk_req_id) "
				+ "FROM " + database + ".tc_req_scene as rs "
				+ "inner join " + database + ".allcase as a on rs.pk_id = a.fk_scene_id "
				+ "inner join " + database + ".bug_table as b on a.pk_id = b.fk_case_id "
				+ "where rs.project_id = ? and a.project_id = ? and b.project_id = ? group by rs.fk_req_id";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		while (rs.next()) {
			reqCaseBugNum.put(rs.getString(1), rs.getString(2));// [需求标识:bug数量]
		}
		closeSession(rs, ps, conn, session);
		return reqCaseBugNum;
	}

	/**
	 * Returns one scene, requirement and case triple for each case under a scene of the project.
	 */
	@Override
	public JSONArray querySceneCase(Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The aliases are needed because both tc_req_scene and allcase have a pk_id column.
		String sql = "SELECT rs.pk_id as rs_pk_id,rs.fk_req_id,a.pk_id as a_pk_id "
				+ "FROM " + database + ".tc_req_scene as rs "
				+ "inner join " + database + ".allcase as a on rs.pk_id = a.fk_scene_id "
				+ "where rs.project_id = ? and a.project_id = ?";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("sceneId", rs.getString("rs_pk_id"));
			caseObj.put("reqId", rs.getString("fk_req_id"));
			caseObj.put("caseId", rs.getString("a_pk_id"));
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}

	/**
	 * The same triples as querySceneCase, limited to cases that have bugs; a case appears once for
	 * each of its bug rows.
	 */
	@Override
	public JSONArray querySceneCaseBug(Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT rs.pk_id as rs_pk_id,rs.fk_req_id,a.pk_id as a_pk_id "
				+ "FROM " + database + ".tc_req_scene as rs "
				+ "inner join " + database + ".allcase as a on rs.pk_id = a.fk_scene_id "
				+ "inner join " + database + ".bug_table as b on a.pk_id = b.fk_case_id "
				+ "where rs.project_id = ? and a.project_id = ? and b.project_id = ?";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("sceneId", rs.getString("rs_pk_id"));
			caseObj.put("reqId", rs.getString("fk_req_id"));
			caseObj.put("caseId", rs.getString("a_pk_id"));
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}

	/**
	 * Counts the cases reached through plan_version_req by run_state. param.type chooses the
	 * filter: 1 is requirement rqId, 2 is versionId, and 3 is versionId plus creator userName. Any
	 * other type adds no filter. The SQL has no project_id condition, so the schema from
	 * setDatabase is the only project scope.
	 */
	@Override
	public JSONObject countCaseByState(Integer projectId, JSONObject param) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject caseObj = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("select a.run_state,count(a.run_state) from ") 
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as s on r.rqid = s.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on s.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ").toString();
		// type 1 and the versionId of types 2 and 3 are read as ints and written directly into the
		// SQL.
		int type = param.getInt("type");
		if(type == 1) {//需求
			int reqId = param.getInt("rqId");
			sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		if(type == 2) {//版本
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		if(type == 3) {
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		sql = new StringBuilder(sql).append(" group by a.run_state").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		// Only type 3 adds a placeholder, so only type 3 binds a value.
		if(type == 3) {
			ps.setString(index++, param.getString("userName"));
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			// A null run_state group is skipped, so the map holds only real states.
			if(rs.getString(1) != null){
				caseObj.put(rs.getString(1), rs.getString(2));// [用例状态:数量]
			}
		}
		closeSession(rs, ps, conn, session);
		return caseObj;
	}
	
	/**
	 * Counts the distinct cases run by one user (found through mcm_case_baseinfo) by run_state,
	 * optionally limited to one version.
	 */
	@Override
	public JSONObject countRunCaseByState(Integer projectId, Integer versionId,Integer userId,String userName) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject caseBug = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The inner DISTINCT over pk_id, run_state and name collapses the duplicates caused by
		// several execution records, scenes or version links, so each case is counted once per
		// state.
		String sql = new StringBuilder("select run_state,count(run_state) from (select  distinct(a.pk_id),a.run_state,a.name from ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id where mc.case_user_name = ?").toString();
		if(versionId != -1){
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" ) as c group by run_state").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		// Execution records store the user as "No.<id>_<name>"; for example, userId 12 and
		// userName "li" give "No.12_li". queryRunCaseUser and countRunCaseUser build the same
		// format.
		ps.setString(index++, new StringBuilder("No.").append(userId).append("_").append(userName).toString());
		rs = ps.executeQuery();
		while (rs.next()) {
			caseBug.put(rs.getString(1), rs.getString(2));// [执行状态:用例数量]
		}
		closeSession(rs, ps, conn, session);
		return caseBug;
	}

	/**
	 * Counts cases by run_state for requirements that have an attribute row. It can be filtered by
	 * version, by one requirement id, by property value lists and by case creator; userName may be
	 * any object and is bound through String.valueOf.
	 */
	@Override
	public JSONObject countCaseByState(Integer projectId, Integer versionId,
			Object userName,JSONObject req) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject caseObj = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT a.run_state,count(a.run_state) "
				+ "FROM " + database + ".plan_version_req as vr "
				+ "inner join " + database + ".requirement as r on vr.req_id = r.rqId "
				+ "inner join " + database + ".requirement_attribute_value as ra on r.rqid = ra.rqid "
				+ "inner join " + database + ".tc_req_scene as rs on r.rqid = rs.fk_req_id "
				+ "inner join " + database + ".allcase as a on rs.pk_id = a.fk_scene_id "
				+ "where 1 = 1 ";
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		// conditionValues holds the requirement id first and then the property values, which is
		// the order their placeholders are appended. userName is bound after the list because its
		// placeholder is appended last.
		List<String> conditionValues = new ArrayList<String>();
		if(req.get("id") != null) {
			sql = new StringBuilder(sql).append(" and r.rqid = ?").toString();
			conditionValues.add(req.getString("id"));
		}
		// A missing propertyValueArr means no property filters.
		JSONArray reqPropertyArr = req.get("propertyValueArr") != null ? req.getJSONArray("propertyValueArr") : null;
		int reqPropertyArrLen = reqPropertyArr != null ? reqPropertyArr.size() : 0;
		for(int i=0;i<reqPropertyArrLen;i++) {
			JSONObject reqProperty = reqPropertyArr.getJSONObject(i);
			JSONArray propertyValueArr = reqProperty.getJSONArray("valueArr");
			if(propertyValueArr != null) {
				int propertyValueArrLen = propertyValueArr.size();
				if(propertyValueArrLen > 0) {
					sql = new StringBuilder(sql).append(" and r.").append(checkColumn(reqProperty.getString("columnName"))).append(" in (").toString();
					for(int j=0;j<propertyValueArrLen;j++) {
						// The first value gets no comma; for example, values [x,y] give " in
						// (?,?)".
						sql = new StringBuilder(sql).append(((j==0)?"":",")).toString();
						sql = new StringBuilder(sql).append("?").toString();
						conditionValues.add(propertyValueArr.getString(j));
					}
					sql = new StringBuilder(sql).append(")").toString();
				} 
			} 
		}
		if(userName != null) {
			sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		sql = new StringBuilder(sql).append(" group by a.run_state").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		for (String value : conditionValues) {
			ps.setString(index++, value);
		}
		if(userName != null) {
			ps.setString(index++, String.valueOf(userName));
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			caseObj.put(rs.getString(1), rs.getString(2));// [用例状态:数量]
		}
		closeSession(rs, ps, conn, session);
		return caseObj;
	}

	/**
	 * Lists the cases in state caseStateId that are reached through plan_version_req, using the
	 * same param.type filters as countCaseByState. Each case gets a bug_count placeholder of "0",
	 * and a case linked through several rows appears several times.
	 */
	@Override
	public JSONArray queryCaseByState(Integer projectId, Integer caseStateId,JSONObject param)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		int type = param.getInt("type");
		if(type == 1) {//需求
			int reqId = param.getInt("rqId");
			sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		if(type == 2) {//版本
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		if(type == 3) {//用户
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		// The state placeholder comes first in the SQL, so it is bound before the optional user
		// name.
		ps.setInt(index++, caseStateId);
		if(type == 3) {
			ps.setString(index++, param.getString("userName"));
		}
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}
	
	/**
	 * Same as queryCaseByState, but also requires the case name to contain caseName.
	 */
	@Override
	public JSONArray queryCaseByName(Integer projectId, Integer caseStateId,String caseName,JSONObject param)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		int type = param.getInt("type");
		if(type == 1) {//需求
			int reqId = param.getInt("rqId");
			sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		if(type == 2) {//版本
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		if(type == 3) {//用户
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		// The name condition is appended after the optional creator condition, so its pattern is
		// bound last.
		sql = new StringBuilder(sql).append(" and a.name like ?").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, caseStateId);
		if(type == 3) {
			ps.setString(index++, param.getString("userName"));
		}
		// The text is wrapped in % on both sides; any % or _ inside caseName also acts as a LIKE
		// wildcard.
		ps.setString(index++, new StringBuilder("%").append(caseName).append("%").toString());
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}

	/**
	 * For cases in state caseStateId, counts the bug rows of each case and returns a map from case
	 * pk_id to count. Cases without bugs are absent because of the inner join to bug_table.
	 */
	@Override
	public JSONObject countCaseBugByState(Integer projectId,Integer caseStateId,JSONObject param)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONObject caseBug = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.run_state = ?").toString();
		int type = param.getInt("type");
		if(type == 1) {//需求
			int reqId = param.getInt("rqId");
			sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		if(type == 2) {//版本
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		if(type == 3) {//用户
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			sql = new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		sql = new StringBuilder(sql).append(" group by a.pk_id").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, caseStateId);
		if(type == 3) {
			ps.setString(index++, param.getString("userName"));
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			caseBug.put(rs.getString(1), rs.getString(2));// [用例标识:bug数量]
		}
		closeSession(rs, ps, conn, session);
		return caseBug;
	}

	/**
	 * Returns nothing. It counts the bugs reached through plan_version_req, grouped by the bug
	 * column named in property, and writes each count into the matching entry of
	 * property.valueArr. Entries with no matching group keep their earlier count.
	 */
	@Override
	public void countBugByProperty(Integer projectId, JSONObject property,JSONObject param)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The column name is checked before it is used in the SELECT and GROUP BY text.
		String columnName = checkColumn(property.getString("columnName"));
		String sql = new StringBuilder("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1").toString();
		int type = param.getInt("type");
		if(type == 1) {//需求
			int reqId = param.getInt("rqId");
			sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		if(type == 2) {//版本
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		// Type 3 filters on reporter_id with param userId bound as a string; type 4 writes the int
		// caseId into the SQL as a quoted literal.
		if(type == 3) {//用户
			sql = new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
		}
		if(type == 4) {//测试用例
			int caseId = param.getInt("caseId");
			sql = new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		sql = new StringBuilder(sql).append(" group by b.").append(columnName).toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		if(type == 3) {
			ps.setString(index++, param.getString("userId"));
		}
		rs = ps.executeQuery();
		// valueArr entries are expected to carry a "value" key, as built by getBugProperty or
		// queryBugCategory. The match compares strings, so a database value "10" matches an entry
		// whose value is "10", and groups without an entry are ignored.
		JSONArray propertyArr = property.getJSONArray("valueArr");
		int propertyArrLen = propertyArr.size();
		while (rs.next()) {
			String value = rs.getString(1);
			for(int i=0;i<propertyArrLen;i++) {
				JSONObject propertyValue = propertyArr.getJSONObject(i);
				if(value.equals(propertyValue.getString("value"))) {
					propertyValue.put("count", rs.getString(2));
					break;
				}
			}
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Returns nothing. It counts cases by run_state through plan_version_req, optionally for one
	 * version, and writes each count into the entry of caseStateValueArr whose integer "value"
	 * equals that state.
	 */
	@Override
	public void countReqCase(Integer projectId, Integer versionId,
			JSONArray caseStateValueArr) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.run_state,count(a.run_state) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by a.run_state").toString();
		// The statement has no placeholders, so nothing is bound.
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			int stateValue = rs.getInt(1);
			int caseStateValueArrLen = caseStateValueArr.size();
			for(int i=0;i<caseStateValueArrLen;i++) {
				JSONObject stateValueObj = caseStateValueArr.getJSONObject(i);
				if(stateValue == stateValueObj.getInt("value")) {
					stateValueObj.put("count", rs.getString(2));
					break;
				}
			}
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Lists the cases in state caseStateId that are reached through plan_version_req, optionally
	 * for one version, each with a bug_count placeholder of "0".
	 */
	@Override
	public JSONArray queryReqCaseByState(Integer projectId, Integer versionId,
			Integer caseStateId) throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, caseStateId);
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}

	/**
	 * Runs the same SQL as queryReqCaseByState and returns the same id, name and bug_count
	 * objects.
	 */
	@Override
	public JSONArray queryReqCase(Integer projectId, Integer versionId,
			Integer caseStateId) throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, caseStateId);
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}

	/**
	 * Returns nothing. For cases in state caseStateId it counts bug rows per case and writes the
	 * count into the caseArr entry with the same integer id, replacing the "0" placeholder with an
	 * int.
	 */
	@Override
	public void queryReqCaseBugByState(Integer projectId,
			Integer versionId, Integer caseStateId,JSONArray caseArr) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.run_state = ?").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by a.pk_id").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, caseStateId);
		rs = ps.executeQuery();
		while (rs.next()) {
			int caseId = rs.getInt(1);
			int bug_count = rs.getInt(2);
			// The inner scan stops at the first matching case; cases without bugs keep their
			// existing bug_count.
			int caseArrLen = caseArr.size();
			for(int i=0;i<caseArrLen;i++) {
				JSONObject caseObj = caseArr.getJSONObject(i);
				if(caseId == caseObj.getInt("id")) {
					caseObj.put("bug_count", bug_count);
					break;
				}
			}
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Returns nothing. It reads tx_pklistmemo rows whose plname starts with "bug_table" and
	 * appends each as a value entry to the bug property whose columnName completes the name; for
	 * example, plname "bug_table_severity" is added to the property whose columnName is
	 * "severity".
	 */
	@Override
	public void getBugProperty(JSONArray bugPropertyArr, Integer projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT * FROM ")
				.append(database).append(".tx_pklistmemo ")
				.append("where plname like 'bug_table_%' order by plname").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		int bugPropertyArrLen = bugPropertyArr.size();
		while (rs.next()) {
			String name = rs.getString("plname");
			for (int i = 0; i < bugPropertyArrLen; i++) {
				JSONObject bugProperty = bugPropertyArr.getJSONObject(i);
				if (name.equals(new StringBuilder("bug_table_")
						.append(bugProperty.getString("columnName")).toString())) {
					JSONObject bugPropertyValue = new JSONObject();
					bugPropertyValue.put("propertyName", bugProperty
							.getString("columnName"));// 属性名称
					bugPropertyValue.put("name", rs.getString("tx_desc"));// 属性值名称
					bugPropertyValue.put("value", rs.getString("tx_value"));// 属性值
					bugPropertyValue.put("count", "0");// 数量
					// Each bugProperty must already hold a valueArr array; this call adds to it
					// and does not replace it.
					bugProperty.getJSONArray("valueArr").add(bugPropertyValue);// 把属性值加入属性值数组中
				}
			}
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Builds the bug category property object with columnName category_id and propertyType 1. Its
	 * values are the project's rows in project_category_table, followed by one extra entry with
	 * value "0" for bugs that have no category.
	 */
	@Override
	public JSONObject queryBugCategory(Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject category = new JSONObject();
		category.put("name", "");// 属性名称
		category.put("columnName", "category_id");// 属性字段名
		category.put("propertyType",1);// 属性类型
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT * FROM " + database
				+ ".project_category_table where project_id = ?";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		JSONArray valueArr = new JSONArray();
		while (rs.next()) {
			JSONObject categoryValue = new JSONObject();
			categoryValue.put("propertyName", "category_id");// 属性字段名
			categoryValue.put("name", rs.getString("category"));// 属性值名称
			categoryValue.put("value", rs.getString("category_id"));// 属性值
			categoryValue.put("count", "0");// 数量
			valueArr.add(categoryValue);
		}
		// The value "0" entry is added after the loop, so it is last even when the table has no
		// rows.
		JSONObject categoryValue = new JSONObject();
		categoryValue.put("propertyName", "category_id");// 属性字段名
		categoryValue.put("name", "未选择");// 属性值名称
		categoryValue.put("value", "0");// 属性值
		categoryValue.put("count", "0");// 数量
		valueArr.add(categoryValue);
		category.put("valueArr", valueArr);
		closeSession(rs, ps, conn, session);
		return category;
	}

	/**
	 * Returns nothing. It works like countBugByProperty, but the only filter is an optional
	 * versionId; the counts are written into the matching property.valueArr entries.
	 */
	@Override
	public void queryReqCaseBugByProperty(Integer projectId,
			Integer versionId, JSONObject property) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String columnName = checkColumn(property.getString("columnName"));
		String sql = new StringBuilder("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by b.").append(columnName).toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		JSONArray propertyArr = property.getJSONArray("valueArr");
		int propertyArrLen = propertyArr.size();
		while (rs.next()) {
			String value = rs.getString(1);
			for(int i=0;i<propertyArrLen;i++) {
				JSONObject propertyValue = propertyArr.getJSONObject(i);
				if(value.equals(propertyValue.getString("value"))) {
					propertyValue.put("count", rs.getString(2));
					break;
				}
			}
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Lists bug details for bugs reached through plan_version_req, optionally limited to bugs
	 * whose columnName value is in valueArr. It applies the same param.type filters as
	 * countBugByProperty, and a bug appears once for each join path that reaches it.
	 */
	@Override
	public JSONArray queryReqCaseBugByPropertyValue(Integer projectId,
			String columnName, JSONArray valueArr,JSONObject param) throws SQLException {
		String database = setDatabase(projectId);
		JSONArray bugArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT b.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1").toString();
		List<String> conditionValues = new ArrayList<String>();
		// A null or empty valueArr adds no column filter, and checkColumn is then not called.
		if(valueArr != null && valueArr.size() > 0) {
			sql = new StringBuilder(sql).append(" and b.").append(checkColumn(columnName)).append(" in (").toString();
			int valueArrLen = valueArr.size();
			for(int i=0;i<valueArrLen;i++) {
				if(i > 0) {
					sql = new StringBuilder(sql).append(",").toString();
				}
				sql = new StringBuilder(sql).append("?").toString();
				conditionValues.add(valueArr.getString(i));
			}
			sql = new StringBuilder(sql).append(")").toString();
		}
		int type = param.getInt("type");
		if(type == 1) {//需求
			int reqId = param.getInt("rqId");
			sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		if(type == 2) {//版本
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		if(type == 3) {//用户
			sql = new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
		}
		if(type == 4) {//测试用例
			int caseId = param.getInt("caseId");
			sql = new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		// The property values are bound first and userId after them, matching the order in which
		// their placeholders were appended.
		for (String value : conditionValues) {
			ps.setString(index++, value);
		}
		if(type == 3) {
			ps.setString(index++, param.getString("userId"));
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject bug = new JSONObject();
			bug.put("id", rs.getString("id"));
			bug.put("name", rs.getString("alias"));
			bug.put("priority", rs.getString("priority"));
			bug.put("severity", rs.getString("severity"));
			bug.put("reproducibility", rs.getString("reproducibility"));
			bug.put("category", rs.getString("category"));
			bug.put("summary", rs.getString("summary"));
			bug.put("deadline", rs.getString("deadline"));
			bug.put("bugNewId", rs.getString("bug_new_id"));
			bug.put("caseId", rs.getString("fk_case_id"));
			bug.put("status", rs.getString("status"));
			// Several output keys differ from the column names, for example activityId from
			// sponsorship_total and create_date from date_submitted.
			bug.put("activityId", rs.getString("sponsorship_total"));
			bug.put("create_date", rs.getString("date_submitted"));
			bug.put("last_update_date", rs.getString("last_updated"));
			bugArr.add(bug);
		}
		closeSession(rs, ps, conn, session);
		return bugArr;
	}
	
	/**
	 * Same as queryReqCaseBugByPropertyValue, plus an optional filter requiring the bug alias to
	 * contain bugName.
	 */
	@Override
	public JSONArray queryBugByName(Integer projectId,
			String columnName, JSONArray valueArr,JSONObject param,String bugName) throws SQLException {
		String database = setDatabase(projectId);
		JSONArray bugArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT b.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1 ").toString();
		List<String> conditionValues = new ArrayList<String>();
		if(valueArr != null && valueArr.size() > 0) {
			sql = new StringBuilder(sql).append(" and b.").append(checkColumn(columnName)).append(" in (").toString();
			int valueArrLen = valueArr.size();
			for(int i=0;i<valueArrLen;i++) {
				if(i > 0) {
					sql = new StringBuilder(sql).append(",").toString();
				}
				sql = new StringBuilder(sql).append("?").toString();
				conditionValues.add(valueArr.getString(i));
			}
			sql = new StringBuilder(sql).append(")").toString();
		}
		int type = param.getInt("type");
		if(type == 1) {//需求
			int reqId = param.getInt("rqId");
			sql = new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		if(type == 2) {//版本
			if(param.getInt("versionId") != -1) {
				int versionId = param.getInt("versionId");
				sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		if(type == 3) {//用户
			sql = new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
		}
		if(type == 4) {//测试用例
			int caseId = param.getInt("caseId");
			sql = new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		// An empty bugName adds no name filter; this test and the binding test below must stay
		// identical so the placeholder count matches.
		if(!"".equals(bugName)) {
			sql = new StringBuilder(sql).append(" and b.alias like ?").toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		for (String value : conditionValues) {
			ps.setString(index++, value);
		}
		if(type == 3) {
			ps.setString(index++, param.getString("userId"));
		}
		if(!"".equals(bugName)) {
			ps.setString(index++, new StringBuilder("%").append(bugName).append("%").toString());
		}
		rs = ps.executeQuery();
		while (rs.next()) {
			JSONObject bug = new JSONObject();
			bug.put("id", rs.getString("id"));
			bug.put("name", rs.getString("alias"));
			bug.put("priority", rs.getString("priority"));
			bug.put("severity", rs.getString("severity"));
			bug.put("reproducibility", rs.getString("reproducibility"));
			bug.put("category", rs.getString("category"));
			bug.put("summary", rs.getString("summary"));
			bug.put("deadline", rs.getString("deadline"));
			bug.put("bugNewId", rs.getString("bug_new_id"));
			bug.put("caseId", rs.getString("fk_case_id"));
			bug.put("status", rs.getString("status"));
			bug.put("activityId", rs.getString("sponsorship_total"));
			bug.put("create_date", rs.getString("date_submitted"));
			bug.put("last_update_date", rs.getString("last_updated"));
			bugArr.add(bug);
		}
		closeSession(rs, ps, conn, session);
		return bugArr;
	}

	/**
	 * Counts the bugs reached through plan_version_req for each reporter_id, optionally for one
	 * version, and returns a map from reporter id to count.
	 */
	@Override
	public JSONObject queryReqCaseBug(Integer projectId, Integer versionId)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONObject user_bug = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT b.reporter_id,count(b.reporter_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by b.reporter_id").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			user_bug.put(rs.getString(1), rs.getString(2));// [用户id:bug数量]
		}
		closeSession(rs, ps, conn, session);
		return user_bug;
	}

	/**
	 * For each non-empty case_user_name in mcm_case_baseinfo, counts the joined case rows,
	 * optionally for one version. Every execution record is counted, so a case run twice by the
	 * same user adds 2.
	 */
	@Override
	public JSONObject queryReqRunCase(Integer projectId,
			Integer versionId) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject run_case = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT mc.case_user_name,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name != ''").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by mc.case_user_name").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			run_case.put(rs.getString(1), rs.getString(2));// [用户标识:用例数量]
		}
		closeSession(rs, ps, conn, session);
		return run_case;
	}

	/**
	 * Counts the cases reached through plan_version_req for each created_user, optionally for one
	 * version, and returns a map from creator to count.
	 */
	@Override
	public JSONObject queryReqCase(Integer projectId, Integer versionId)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONObject caseObj = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT a.created_user,count(a.created_user) "
				+ "FROM " + database + ".plan_version_req as vr "
				+ "inner join " + database + ".requirement as r on vr.req_id = r.rqId "
				+ "inner join " + database + ".tc_req_scene as rs on r.rqid = rs.fk_req_id "
				+ "inner join " + database + ".allcase as a on rs.pk_id = a.fk_scene_id "
				+ "where 1 = 1";
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by a.created_user").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			caseObj.put(rs.getString(1), rs.getString(2));// [用户:用例数量]
		}
		closeSession(rs, ps, conn, session);
		return caseObj;
	}

	/**
	 * Lists the users whose current_project_id is this project; bug_count, case_count and
	 * run_case_count start at "0" as placeholders.
	 */
	@Override
	public JSONArray queryCurrentProjectUser(Integer projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray userArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("select id,userName,realName from ")
				.append(database).append(".user_table ")
				.append("where current_project_id = ?").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		rs = ps.executeQuery();
		while(rs.next()) {
			JSONObject user = new JSONObject();
			user.put("id", rs.getString("id"));
			user.put("name", rs.getString("userName"));
			user.put("realName", rs.getString("realName"));
			user.put("bug_count", "0");
			user.put("case_count", "0");
			user.put("run_case_count", "0");
			userArr.add(user);
		}
		closeSession(rs, ps, conn, session);
		return userArr;
	}

	/**
	 * Returns nothing. It works like queryReqCaseBugByProperty but keeps only bugs reported by
	 * userId, which is bound as an int, and writes the counts into the matching property.valueArr
	 * entries.
	 */
	@Override
	public void queryReqCaseBugPropertyByUser(Integer projectId,
			Integer versionId, Integer userId, JSONObject property) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String columnName = checkColumn(property.getString("columnName"));
		String sql = new StringBuilder("SELECT b.").append(columnName).append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where b.reporter_id = ?").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by b.").append(columnName).toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, userId);
		rs = ps.executeQuery();
		JSONArray propertyArr = property.getJSONArray("valueArr");
		int propertyArrLen = propertyArr.size();
		while (rs.next()) {
			String value = rs.getString(1);
			for(int i=0;i<propertyArrLen;i++) {
				JSONObject propertyValue = propertyArr.getJSONObject(i);
				if(value.equals(propertyValue.getString("value"))) {
					propertyValue.put("count", rs.getString(2));
					break;
				}
			}
		}
		closeSession(rs, ps, conn, session);
	}

	/**
	 * Lists the cases created by userName that are reached through plan_version_req, optionally
	 * for one version, each with a bug_count placeholder of "0".
	 */
	@Override
	public JSONArray queryReqCaseByUser(Integer projectId, Integer versionId,
			String userName) throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.created_user = ?").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setString(index++, userName);
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}

	/**
	 * For each case created by userName, counts its bug rows, optionally for one version; keys and
	 * counts are read as ints here, unlike the string values in the other count maps.
	 */
	@Override
	public JSONObject queryReqCaseBugByUser(Integer projectId,
			Integer versionId, String userName) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject caseBug = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.created_user = ?").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by a.pk_id").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setString(index++, userName);
		rs = ps.executeQuery();
		while (rs.next()) {
			caseBug.put(rs.getInt(1), rs.getInt(2));// [用例标识:bug数量]
		}
		closeSession(rs, ps, conn, session);
		return caseBug;
	}

	/**
	 * Lists the cases that the user has execution records for, using the same "No.<id>_<name>"
	 * format as countRunCaseByState.
	 */
	@Override
	public JSONArray queryRunCaseUser(Integer projectId, Integer versionId,Integer userId,String userName)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// DISTINCT applies to the whole selected row, and the parentheses around a.pk_id do not
		// narrow it, so duplicate join rows of the same case collapse into one.
		String sql = new StringBuilder("SELECT distinct(a.pk_id), a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ?").toString();
		if(versionId != -1){
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setString(index++, new StringBuilder("No.").append(userId).append("_").append(userName).toString());
		rs = ps.executeQuery();
		JSONObject caseObj = null;
		while (rs.next()) {
			caseObj = new JSONObject();
			caseObj.put("id", rs.getString("pk_id"));
			caseObj.put("name", rs.getString("name"));
			caseObj.put("bug_count", "0");
			caseArr.add(caseObj);
		}
		closeSession(rs, ps, conn, session);
		return caseArr;
	}

	/**
	 * For each case the user has executed, counts the joined execution record rows, optionally for
	 * one version, and returns a map from case pk_id to count.
	 */
	@Override
	public JSONObject countRunCaseUser(Integer projectId, Integer versionId,Integer userId, String userName) throws SQLException {
		String database = setDatabase(projectId);
		JSONObject caseBug = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ? ").toString();
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql = new StringBuilder(sql).append(" group by (a.pk_id)").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setString(index++, new StringBuilder("No.").append(userId).append("_").append(userName).toString());
		rs = ps.executeQuery();
		while (rs.next()) {
			caseBug.put(rs.getString(1), rs.getString(2));// [测试用例标识:执行记录数量]
		}
		closeSession(rs, ps, conn, session);
		return caseBug;
	}

	/**
	 * Returns one requirement's tree and lock fields, or an empty object when no row matches; if
	 * several rows matched, the last one read would fill the object.
	 */
	@Override
	public JSONObject queryRequirement(Integer projectId, Integer reqId)
			throws SQLException {
		String database = setDatabase(projectId);
		JSONObject requirement = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder("select * from ")
				.append(database).append(".requirement where project_id = ? and rqId = ?").toString();
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, reqId);
		rs = ps.executeQuery();
		while(rs.next()) {
			requirement.put("id", rs.getInt("rqid"));
			requirement.put("label", rs.getString("name"));
			requirement.put("level", rs.getInt("level"));
			requirement.put("parentId", rs.getInt("parent_id"));
			requirement.put("orderId", rs.getInt("rq_order_id"));
			requirement.put("rqChildNo", rs.getInt("rq_child_no"));
			requirement.put("tier", rs.getString("tier"));
			// The date is read with getDate and formatted by StringUtil.getFormatDate before it is
			// stored.
			requirement.put("createDate",StringUtil.getFormatDate(rs.getDate("created_date")));
			requirement.put("lockType", rs.getInt("rq_lock_type"));
			requirement.put("lockUser",rs.getString("rq_lock_user"));
		}
		closeSession(rs, ps, conn, session);
		return requirement;
	}
	
	/**
	 * Counts the cases under a requirement's scenes by run_state and returns them under the keys
	 * "1", "2" and "3". The session is closed in finally, and any exception is rethrown.
	 */
	public JSONObject getRelatedCaseState(int reqId,int projectId) throws Exception {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject runState = new JSONObject();
		try{
			session = openSession();
			conn = session.connection();
			StringBuilder sb = new StringBuilder();
			sb.append("select count(run_state),run_state from ");
			sb.append(database).append(".tc_req_scene trs inner join ");
			sb.append(database).append(".allcase ac ");
			// The join also matches project_id, and the requirement filter uses fk_req_id only;
			// projectId otherwise only chooses the schema.
			sb.append("on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id ");
			sb.append("where trs.fk_req_id = ? ");
			sb.append("group by run_state");
			String sql = sb.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				// States 0 and 1 both write to key "1" with put, so when both occur the row read
				// later replaces the earlier count; states other than 0 to 3 are not stored.
				switch(rset.getInt(2)){
				case 0:
				case 1:runState.put("1", rset.getInt(1));//未执行数量
					break;
				case 2:runState.put("2", rset.getInt(1));//执行成功数量
					break;
				case 3:runState.put("3", rset.getInt(1));//执行失败数量
					break;
				}
			}
		}catch(Exception ex){
			throw ex;
		}finally{
			closeSession(session);
		}
		return runState;
	}

	/**
	 * Like countReqByPropertyValue, but always binds propertyValue as a string and can also
	 * require the requirement name to contain name.
	 */
	@Override
	public JSONArray queryReqByName(Integer projectId, Integer versionId,
			String columnName, String propertyValue,String name) throws SQLException {
		String database = setDatabase(projectId);
		String col = "";
		for(int i=1;i<=50;i++) {
			col += new StringBuilder(",ra.value").append(i).toString();
		}
		JSONArray reqArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT r.RQID,r.NAME "
				+ "FROM " + database + ".plan_version_req as v "
				+ "inner join " 
				+ "(SELECT r.*"+ col +" FROM " + database + ".requirement as r "
				+ "left join " + database + ".requirement_attribute_value as ra "
				+ "on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r "
				+ "on (v.req_id = r.rqid and v.project_id = r.project_id) "
				+ "where r.project_id = ? ";
		if(versionId != -1) {
			sql = new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
		}
		// The property column is checked before it is placed in the SQL; the name filter is added
		// only when name is not empty.
		sql = new StringBuilder(sql).append(" and r.").append(checkColumn(columnName)).append(" = ?").toString();
		if(!"".equals(name)) {
			sql = new StringBuilder(sql).append(" and r.name like ?").toString();
		}
		ps = conn.prepareStatement(sql);
		// Binding follows the placeholder order: projectId, propertyValue, then the optional name
		// pattern.
		int index = 1;
		ps.setInt(index++, projectId);
		ps.setString(index++, propertyValue);
		if(!"".equals(name)) {
			ps.setString(index++, new StringBuilder("%").append(name).append("%").toString());
		}
		rs = ps.executeQuery();
		JSONObject reqObj = null;
		while (rs.next()) {
			reqObj = new JSONObject();
			reqObj.put("id", rs.getString(1));// 需求id
			reqObj.put("name", rs.getString(2));// 需求名称
			reqArr.add(reqObj);
		}
		closeSession(rs, ps, conn, session);
		return reqArr;
	}

	/**
	 * Accepts only names made entirely of word characters (letters, digits and underscore, as
	 * Java's \w matches by default) and returns them unchanged. Null, empty, or anything with
	 * spaces, dots or quotes, such as "value1 desc", throws SQLException, so only a bare
	 * identifier can reach the SQL text.
	 */
	private static String checkColumn(String columnName) throws SQLException {
		if (columnName == null || !columnName.matches("\\w+")) {
			throw new SQLException("Invalid column name: " + columnName);
		}
		return columnName;
	}
}
