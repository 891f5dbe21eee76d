/*
 * Reads and edits a project's dropdown lists, stored as rows of tx_pklistmemo grouped by plname.
 * loadPriority pages through the list names with their entry counts, and loadPriorityCount gives
 * the total number of names so callers can size the pages. loadPriorityData returns one list's
 * entries. saveData batch-updates the description and display text of those entries. The read
 * methods log failures and return what they have (an empty array or 0). saveData rolls back its
 * changes and rethrows.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 数据字典: 项目的下拉列表 (testcenter.tx_pklistmemo, 以 plname 分组)。
 */
public class DataDictionaryDAO extends UserInfoDAO implements IDataDictionaryDAO {
	/**
	 * Logs only the exception message from failed reads.
	 */
	Logger log = Logger.getLogger(DataDictionaryDAO.class);

	/** 分页列出项目的下拉列表名及其条目数: prioId (plname), count */
	public JSONArray loadPriority(int projectId, int pageIndex, int pageCount) {
		JSONArray arr = new JSONArray();
		Session session = null;
		try {
			session = openSession();
			// Pages are 1-based: pageIndex 3 with pageCount 10 skips 20 names and returns names
			// 21–30 in plname order.
			List rows = session.createSQLQuery("select plname, count(*) from tx_pklistmemo where project_id = ? group by plname order by plname")
					.setInteger(0, projectId).setFirstResult((pageIndex - 1) * pageCount).setMaxResults(pageCount).list();
			for (Object row : rows) {
				Object[] o = (Object[]) row;
				JSONObject json = new JSONObject();
				json.put("prioId", o[0]);
				// The count is parsed through toString, so any numeric type the driver returns for
				// count(*) works.
				json.put("count", Integer.parseInt(o[1].toString()));
				arr.add(json);
			}
		} catch (RuntimeException e) {
			log.error(e.getMessage());
		} finally {
			closeSession(session);
		}
		return arr;
	}

	public int loadPriorityCount(int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement("select count(distinct plname) from tx_pklistmemo where project_id = ?");
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			// A query that returns no row gives 0.
			return rset.next() ? rset.getInt(1) : 0;
		} catch (SQLException e) {
			log.error(e.getMessage());
			// A failed query also gives 0, so callers see the same result as a project with no
			// lists.
			return 0;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/** 某下拉列表的条目: index, value, desc, display */
	public JSONArray loadPriorityData(int projectId, String prioId) {
		JSONArray arr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement("select tx_index, tx_value, tx_desc, display from tx_pklistmemo where project_id = ? and plname = ? order by tx_index");
			pstmt.setInt(1, projectId);
			pstmt.setString(2, prioId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				JSONObject json = new JSONObject();
				// Each entry carries its list name, so callers can send it back to saveData
				// unchanged.
				json.put("prioId", prioId);
				json.put("index", rset.getInt(1));
				json.put("value", rset.getInt(2));
				json.put("desc", rset.getString(3));
				json.put("display", rset.getString(4));
				arr.add(json);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return arr;
	}

	/** 保存条目的描述与显示名: 每项带 prioId, index, desc, display */
	public void saveData(JSONArray prioList, int projectId) throws Exception {
		// Null or empty input returns before any session is opened.
		if (prioList == null || prioList.isEmpty()) {
			return;
		}
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			// With auto-commit off, the whole batch commits or rolls back as one unit.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement("update tx_pklistmemo set tx_desc = ?, display = ? where project_id = ? and plname = ? and tx_index = ?");
			for (int i = 0; i < prioList.size(); i++) {
				JSONObject item = prioList.getJSONObject(i);
				pstmt.setString(1, item.getString("desc"));
				// display may be absent and defaults to an empty string. desc, prioId and index
				// are required, and getString/getInt throw when they are missing, which triggers
				// the rollback.
				pstmt.setString(2, item.optString("display", ""));
				pstmt.setInt(3, projectId);
				pstmt.setString(4, item.getString("prioId"));
				pstmt.setInt(5, item.getInt("index"));
				pstmt.addBatch();
			}
			// Items that match no existing row update nothing, because no rows are inserted.
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				// Rolls back first, then rethrows the original exception to the caller.
				conn.rollback();
			}
			throw e;
		} finally {
			// No result set was opened here, so null is passed for it.
			closeSession(null, pstmt, conn, session);
		}
	}
}
