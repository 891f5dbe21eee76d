/*
 * Stores and reads review records for either requirements (type 1) or test cases (type 2), inside
 * the schema that setDatabase returns for a project. getTable maps the type to a review table, and
 * the same type picks the foreign-key column used in every WHERE clause. Each query method opens a
 * Hibernate session, runs SQL on its JDBC connection, commits writes explicitly and hands
 * everything to closeSession in a finally block. addReqReview creates rows with status 0 and
 * records the creator in default1. deleteReview relies on both of these to limit which rows it
 * removes, and queryReqReviewItems returns the rows as JSON for the caller.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.dao.impl.RequirementExtDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IReviewDAO;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ReviewDAO extends UserInfoDAO implements IReviewDAO {
	
	Logger log = Logger.getLogger(RequirementExtDAO.class);
	/**
	 * Used only by addReqReview, which takes the starting id for new review rows from it.
	 */
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	
	/**
	 * Every method here gets its JDBC connection through the session this returns, so the session
	 * must stay open until closeSession runs.
	 */
	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}
	@Override
	public void closeSession(ResultSet rset, Statement stmt, Connection conn, Session session){
		try{
			if(rset != null){
				rset.close();
			}
			if(stmt != null){
				stmt.close();
			}
			if(conn != null){
				conn.close();
			}
			if(session != null){
				session.close();
			}
		}catch (Exception e) {
		}
	}
	

	/**查询评审意见和评审人*/
	@SuppressWarnings("rawtypes")
	public List queryReqReviewItems(int fkId,int projectId,Integer userId,int type) throws Exception {
		// The schema name is put straight into the FROM and JOIN clauses, so every table below is
		// qualified with the project's database.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		
		// A JSONArray is used as the List so the caller gets rows that are ready to serialize.
		List list = new JSONArray();
		
		StringBuffer sbSQL = new StringBuffer();
		String table = getTable(type);
		sbSQL.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username ");
		// The flag marks the caller's own review: with userId 7, a row whose reviewer is 7 gets
		// flag 1 and the others get 0. With a null userId, every row gets 0.
		if(userId != null){
			sbSQL.append(", if(review.reviewer="+userId+",1,0) flag ");
		}else{
			sbSQL.append(", 0 flag ");
		}
		sbSQL.append(" FROM ").append(database).append(".").append(table);
		sbSQL.append(" review ");
		// Both joins are left joins, so a review whose reviewer is not in the project's user list,
		// or is disabled, is still returned with null user columns.
		sbSQL.append(" left join ").append(database).append(".project_user_list_table user_list ");
		sbSQL.append(" on review.project_id = user_list.project_id and review.reviewer = user_list.user_id ");
		sbSQL.append(" left join ").append(database).append(".User_table usr ");
		sbSQL.append("  on user_list.user_id = usr.id and usr.enabled=1 ");
		sbSQL.append(" where review.project_id = ").append(projectId);
		// Type 1 filters on the requirement key and type 2 on the case key. Any other type adds no
		// foreign-key filter.
		if(type == 1){
			sbSQL.append(" and review.fk_rq_id =  ").append(fkId);
		}else if(type == 2){
			sbSQL.append(" and review.fk_Case_id =  ").append(fkId);
		}
		
		Statement stmt = null;
		ResultSet rSet = null;
		
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug("SQL queryReqReviewItems"+sbSQL.toString());
			
			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("itemId", rSet.getInt("pk_id"));
				map.put("status", rSet.getString("status"));
				map.put("remark", rSet.getString("remark"));
				// getDate drops the time part, so reviewTime has the form yyyy-mm-dd. The key is
				// left out when the column is NULL.
				Date reveview = rSet.getDate("review_datetime");
				if (reveview != null) {
					map.put("reviewTime", reveview.toString());
				}
				// For a row with no matching enabled user, getInt returns 0 for the SQL NULL and
				// username is null.
				map.put("userid", rSet.getInt("id"));
				map.put("username", rSet.getString("username"));
				map.put("flag", rSet.getInt("flag"));
				list.add(map);
			}
			return list;
		} catch (SQLException sql) {
			log.debug("SQL queryReqReviewItems"+sbSQL.toString()+sql.getMessage());
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		return list;
	}
	
	/**添加评审*/
	@SuppressWarnings("rawtypes")
	public JSONArray addReqReview(JSONObject param) throws SQLException {
		
		// The expected keys are fkid, userId, projectId, type and detail. detail is an array of
		// objects, each with a reviewer id.
		int fkid = param.getInt("fkid");
		String creator = param.getString("userId");
		int projectId = param.getInt("projectId");
		String table = getTable(param.getInt("type"));
		String database = setDatabase(projectId);
		JSONObject json;
		JSONArray jsonArr = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		Timestamp time = StringUtil.getNow();
		JSONArray jsonArray;
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			jsonArray = null;
			if (param.get("detail") != null) {
				jsonArray = JSONArray.fromObject(param.get("detail"));
				// The value returned is used as the first pk_id, and the loop adds one per
				// reviewer. For example, with 3 reviewers and 40 returned, the rows get 40, 41 and
				// 42.
				int pkId = sysdao.increaseTranLenIndex("requirement", jsonArray.size(), projectId);
				session = openSession();
				conn = session.connection();
				JSONObject jsonObj;
				int reviewer;
				// The column order must match the seven setters below: pk_id, project_id,
				// reviewer, status, review_deadline, default1, and then the type's foreign key.
				sbSQL.append("insert into ").append(database).append(".").append(table).append(" (pk_id,");
				sbSQL.append("project_id,");
				sbSQL.append("reviewer,");
				sbSQL.append("status, review_deadline,default1");
				
				if(param.getInt("type") == 1){
					sbSQL.append(",fk_rq_id)");
				}else if(param.getInt("type") == 2){
					sbSQL.append(",fk_case_id)");
				}
				sbSQL.append(" value (?,?,?,?,?,?,?)");
				
				log.info(sbSQL.toString());
				pstmt = conn.prepareStatement(sbSQL.toString());
				
				for (int i = 0; i < jsonArray.size(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					reviewer = jsonObj.getInt("reviewer");
					
					pstmt.setInt(1, pkId);
					pstmt.setInt(2, projectId);
					pstmt.setInt(3, reviewer);
					// New reviews start with status 0. deleteReview's reviewId path deletes only
					// rows still in that status.
					pstmt.setInt(4, 0);
					pstmt.setTimestamp(5, time);
					// The creator id goes into default1, so deleteReview's creator filter can
					// match the rows this caller added.
					pstmt.setString(6, creator);
					pstmt.setInt(7, fkid);
					pstmt.addBatch();
					json = new JSONObject();
					// The returned itemId equals the pk_id bound above for the same row.
					json.put("itemId", pkId++);
					json.put("reviewer", reviewer);
					
					// This sets the same flag queryReqReviewItems computes. A non-numeric userId
					// throws NumberFormatException here.
					if(reviewer == Integer.parseInt(creator)){
						json.put("flag", 1);
					}else{
						json.put("flag", 0);
					}
					jsonArr.add(json);
				}
			}
			// All rows go in one batch and a single commit, after the loop has built the whole
			// response.
			pstmt.executeBatch();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return jsonArr;
	}
	
	/**评审*/
	public void reviewReqItems(JSONObject param) throws SQLException {
		// The expected keys are fkid, reviewId, status, remark, projectId, type and reviewDate.
		// The row is matched by project, foreign key and pk_id together.
		int fkid = param.getInt("fkid");
		int reviewId = param.getInt("reviewId");
		int status = param.getInt("status");
		String remark = param.getString("remark");
		int projectId = param.getInt("projectId");
		int type = param.getInt("type");
		String table = getTable(type);
		String time = param.getString("reviewDate");
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" update ").append(database).append(".").append(table).append(" set");
			sbSQL.append(" status = ").append(status);
			sbSQL.append(", remark = ?");
			// reviewDate is bound as a string, so its conversion to a date is left to the
			// database.
			sbSQL.append(", review_datetime = ?");
			sbSQL.append(" where project_id = ").append(projectId);
			if(type == 1){
				sbSQL.append(" and fk_rq_id = ").append(fkid);
			}else if(type == 2){
				sbSQL.append(" and fk_case_id = ").append(fkid);
			}
			sbSQL.append(" and pk_id =  ").append(reviewId);
			log.info(sbSQL.toString());
			pstmt = conn.prepareStatement(sbSQL.toString());
			pstmt.setString(1, remark);
			pstmt.setString(2, time);
			pstmt.executeUpdate();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		
	}
	
	/**删除评审意见*/
	public void deleteReview(JSONObject param) throws SQLException {
		// Without reviewId or creator, this deletes every review for the given item in the
		// project.
		int fkid = param.getInt("fkid");
		int projectId = param.getInt("projectId");
		int type = param.getInt("type");
		String table = getTable(type);
		StringBuffer sbSQL = new StringBuffer();
		
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sbSQL.append("delete from ").append(database).append(".").append(table).append(" where ");
			
			sbSQL.append(" project_id = ").append(projectId);
			if(type == 1){
				sbSQL.append(" and fk_rq_id = ").append(fkid);
			}else if(type == 2){
				sbSQL.append(" and fk_case_id = ").append(fkid);
			}
			String[] pkIds;
			String[] ss;
			int i;
			int length;
			String value;
			// reviewId is a semicolon-separated list. For "5;9" the clause becomes "pk_id in
			// (0,5,9)", and the leading 0 lets each id be appended with a comma. Only reviews
			// still in status 0 are deleted.
			if (param.get("reviewId") != null) {
				pkIds = param.getString("reviewId").split(";");
				
				sbSQL.append(" and status = 0");
				sbSQL.append(" and pk_id in (0");
				ss = pkIds;
				length = pkIds.length;
				for (i = 0; i < length; i++) {
					value = ss[i];
					// parseInt rejects a non-numeric id with NumberFormatException before any SQL
					// runs.
					sbSQL.append(",").append(Integer.parseInt(value));
				}
				sbSQL.append(")");
			}
			
			if (param.get("creator") != null) {
				int creator = param.getInt("creator");
				// This matches the creator id that addReqReview stored in default1.
				sbSQL.append(" and default1 = '").append(creator).append("'");
			}
			stmt.executeUpdate(sbSQL.toString());
			log.info(sbSQL.toString());
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}
	/**
	 * Returns null for any type other than 1 or 2.
	 */
	private  String getTable(int type){
		String table = null;
		if(type == 1){
			table = "tc_req_review";
		}else if(type == 2){
			table = "tc_allcase_review";
		}
		return table;
	}
}
