/*
 * Stores and reads review assignments for either a requirement (type 1, table tc_req_review,
 * column fk_rq_id) or a test case (type 2, table tc_allcase_review, column fk_case_id), inside the
 * per-project schema named by DefaultSchema.getDatabase. getTable turns the type into the table
 * name, and each method adds the matching foreign-key filter itself. Every method opens a
 * Hibernate session, borrows its JDBC connection, runs one statement or batch, commits writes, and
 * passes what it opened to closeSession in a finally block. Callers exchange JSON objects and
 * arrays with it.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.dao.impl.RequirementExtDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IReviewDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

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
	 * Supplies the primary keys for new review rows in addReqReview.
	 */
	private final ISystemDAO sysdao = FlexDAOFactory.getInstance()
			.getSystemDAO();

	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Closes result set, statement, connection and session in that order, skipping nulls so
	 * callers pass null for anything they did not open; exceptions raised while closing are
	 * swallowed.
	 */
	@Override
	public void closeSession(ResultSet rset, Statement stmt, Connection conn,
			Session session) {
		try {
			if (rset != null) {
				rset.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}

			if (session != null) {
				session.close();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns one JSON object per review row of item fkId in project projectId. The left joins
	 * keep a review even when its reviewer has no membership row or enabled user record; then
	 * userid reads as 0 and username as null. When userId is given, flag is 1 for the row whose
	 * reviewer id equals it and 0 otherwise; when it is null, flag is left out. A SQLException is
	 * logged and the rows read so far are returned.
	 */
	public List queryReqReviewItems(int fkId, int projectId, Integer userId,
			int type) throws Exception {
		String database = DefaultSchema.getDatabase(projectId);

		Session session = null;
		Connection conn = null;
		List list = new JSONArray();

		StringBuffer sbSQL = new StringBuffer();

		String table = getTable(type);

		sbSQL
				.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username ");
		sbSQL.append(" FROM ").append(database).append(".").append(table);
		sbSQL.append(" review ");
		sbSQL.append(" left join ").append(database).append(
				".project_user_list_table user_list ");
		sbSQL
				.append(" on review.project_id = user_list.project_id and review.reviewer = user_list.user_id ");
		sbSQL.append(" left join ").append(database).append(
				".User_table usr ");
		sbSQL.append("  on user_list.user_id = usr.id and usr.enabled=1 ");
		sbSQL.append(" where review.project_id = ").append(projectId);
		if (type == 1) {
			sbSQL.append(" and review.fk_rq_id =  ").append(fkId);
		} else if (type == 2) {
			sbSQL.append(" and review.fk_Case_id =  ").append(fkId);
		}
		Statement stmt = null;
		ResultSet rSet = null;

		try {
			session = openSession();

			conn = session.connection();
			stmt = conn.createStatement();

			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug("SQL queryReqReviewItems" + sbSQL.toString());
			while (rSet.next()) {
				JSONObject map = new JSONObject();

				map.put("itemId", rSet.getInt("pk_id"));
				map.put("status", rSet.getString("status"));
				map.put("remark", rSet.getString("remark"));

				// getDate keeps only the day, so reviewTime is in yyyy-mm-dd form without a time.
				Date reveview = rSet.getDate("review_datetime");
				if (reveview != null) {
					map.put("reviewTime", reveview.toString());
				}
				map.put("userid", rSet.getInt("id"));
				map.put("username", rSet.getString("username"));

				if (userId != null) {
					if (rSet.getInt("id") == userId) {
						map.put("flag", 1);
					} else {
						map.put("flag", 0);
					}
				}
				list.add(map);
			}
			return list;
		} catch (SQLException sql) {
			log.debug("SQL queryReqReviewItems" + sbSQL.toString()
					+ sql.getMessage());
			return list;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}

	/**
	 * Expects keys fkid, userId, projectId, type and an optional detail array whose entries each
	 * carry a reviewer id; inserts one review row per entry and returns each new key with its
	 * reviewer and flag.
	 */
	public JSONArray addReqReview(JSONObject param) throws SQLException {

		int fkid = param.getInt("fkid");
		String creator = param.getString("userId");
		int projectId = param.getInt("projectId");

		String table = getTable(param.getInt("type"));
		String database = DefaultSchema.getDatabase(projectId);

		JSONArray jsonArr = new JSONArray();

		StringBuffer sbSQL = new StringBuffer();

		Timestamp time = StringUtil.getNow();

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			JSONArray jsonArray = null;

			if (param.get("detail") != null) {
				jsonArray = JSONArray.fromObject(param.get("detail"));

				// Reserves one key per entry and numbers the rows from the returned value: with
				// three entries and a returned 100 the rows get pk_id 100, 101 and 102.
				int pkId = sysdao.increaseTranLenIndex("requirement",
						jsonArray.size(), projectId);

				session = openSession();
				conn = session.connection();

				sbSQL.append("insert into ").append(database).append(".")
						.append(table).append(
								" (pk_id,project_id,reviewer,status,"
										+ "review_deadline,default1");
				if (param.getInt("type") == 1) {
					sbSQL.append(",fk_rq_id)");
				} else if (param.getInt("type") == 2) {
					sbSQL.append(",fk_case_id)");
				}

				sbSQL.append(" values (?,?,?,?,?,?,?)");
				log.info(sbSQL.toString());

				pstmt = conn.prepareStatement(sbSQL.toString());

				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);

					int reviewer = jsonObj.getInt("reviewer");

					pstmt.setInt(1, pkId);
					pstmt.setInt(2, projectId);
					pstmt.setInt(3, reviewer);
					// Status 0 marks a review not yet given, the state deleteReview requires
					// before removing rows by id.
					pstmt.setInt(4, 0);
					// review_deadline receives the same creation timestamp for every row.
					pstmt.setTimestamp(5, time);
					// default1 keeps the creator so deleteReview can filter on it.
					pstmt.setString(6, creator);
					pstmt.setInt(7, fkid);

					pstmt.addBatch();

					JSONObject json = new JSONObject();
					json.put("itemId", pkId++);
					json.put("reviewer", reviewer);
					// userId must parse as an integer; otherwise NumberFormatException escapes
					// before executeBatch and no row is written.
					if (reviewer == Integer.parseInt(creator)) {
						json.put("flag", 1);
					} else {
						json.put("flag", 0);
					}
					jsonArr.add(json);
				}
			}
			// without "detail" nothing was prepared, so there is nothing to write
			if (pstmt != null) {
				pstmt.executeBatch();
				conn.commit();
			}
		} finally {
			closeSession(null, pstmt, conn, session);
		}

		return jsonArr;
	}

	/**
	 * Sets status, remark and review_datetime on the single review reviewId of item fkid;
	 * reviewDate is bound as a string, leaving its conversion to the database.
	 */
	public void reviewReqItems(JSONObject param) throws SQLException {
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
			String database = DefaultSchema.getDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" update ").append(database).append(".").append(table)
					.append(" set");

			sbSQL.append(" status = ").append(status);
			sbSQL.append(", remark = ?");
			sbSQL.append(", review_datetime = ?");
			sbSQL.append(" where project_id = ").append(projectId);
			if (type == 1) {
				sbSQL.append(" and fk_rq_id = ").append(fkid);
			} else if (type == 2) {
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

	/**
	 * Deletes reviews of item fkid in the project, narrowed by the optional reviewId and creator
	 * keys; with neither key present every review of that item is removed whatever its status.
	 */
	public void deleteReview(JSONObject param) throws SQLException {
		int fkid = param.getInt("fkid");

		int projectId = param.getInt("projectId");
		int type = param.getInt("type");

		String table = getTable(type);

		StringBuffer sbSQL = new StringBuffer();
		Session session = null;
		Connection conn = null;

		Statement stmt = null;
		try {
			String database = DefaultSchema.getDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			sbSQL.append("delete from ").append(database).append(".").append(
					table).append(" where ");

			sbSQL.append(" project_id = ").append(projectId);

			if (type == 1) {
				sbSQL.append(" and fk_rq_id = ").append(fkid);

			} else if (type == 2) {
				sbSQL.append(" and fk_case_id = ").append(fkid);
			}

			if (param.get("reviewId") != null) {
				String[] pkIds = param.getString("reviewId").split(";");
				// 只有在review未被评审的情况下,才能够删除review
				sbSQL.append(" and status = 0");
				// The leading 0 lets each id be appended after a comma: reviewId "5;7" yields
				// pk_id in (0,5,7). Each part goes through Integer.parseInt, so a non-numeric part
				// throws before the delete runs.
				sbSQL.append(" and pk_id in (0");
				for (String value : pkIds) {
					sbSQL.append(",").append(Integer.parseInt(value));
				}
				sbSQL.append(")");
			}
			if (param.get("creator") != null) {
				int creator = param.getInt("creator");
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
	 * Any type other than 1 or 2 yields null.
	 */
	private String getTable(int type) {
		String table = null;
		if (type == 1) {
			table = "tc_req_review";
		} else if (type == 2) {
			table = "tc_allcase_review";
		}
		return table;
	}
}
