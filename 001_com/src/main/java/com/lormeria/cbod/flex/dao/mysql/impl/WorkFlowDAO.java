/*
 * Writes bug edits from a workflow submission into the per-project schema named by setDatabase,
 * then reads the bug back. saveModifyInfo turns the keys present in a JSON param into one
 * bug_table update, an optional bug_text_table update and a bug_history_remark row. All three run
 * on one connection with auto-commit off, so they commit together or roll back on SQLException.
 * saveHistory does the same with only the history row and last_updated. insertHistory runs on the
 * caller's connection and leaves commit and rollback to the caller.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Bug 工作流提交时保存 Bug 的修改 (项目库的 bug_table, bug_text_table) 与历史 (bug_history_remark)。
 */
public class WorkFlowDAO extends UserInfoDAO implements IWorkFlowDAO {
	Logger log = Logger.getLogger(WorkFlowDAO.class);

	/** 页面字段 -> bug_table 列; 后缀 :s 为 short, :i 为 int, 其余为文本 */
	private static final String[][] FIELDS = { { "bug_table_category", "category_id", "i" },
			{ "bug_table_severity", "severity", "s" }, { "bug_table_reproducibility", "reproducibility", "s" },
			{ "bug_table_handler_id", "handler_id", "i" }, { "bug_table_priority", "priority", "s" },
			{ "bug_table_eta", "eta", "s" }, { "bug_table_cc_id", "cc_id", "" }, { "bug_table_platform", "platform", "" },
			{ "bug_table_os", "os", "" }, { "bug_table_os_build", "os_build", "" },
			{ "bug_table_fixed_in_version", "fixed_in_version", "" }, { "bug_table_alias", "alias", "" },
			{ "bug_table_summary", "summary", "" } };

	public BugTable getBugInfo(Integer bugId, Integer projectId) throws SQLException {
		Session session = null;
		try {
			session = openSession();
			String sql = "select * from " + setDatabase(projectId) + ".bug_table where id = ?";
			// uniqueResult returns null when no row has this id and throws if more than one does.
			// The session is closed in every case.
			return (BugTable) session.createSQLQuery(sql).addEntity(BugTable.class).setInteger(0, bugId).uniqueResult();
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 提交时保存页面上修改的 Bug 基本信息与描述 (只改 param 中出现的字段), 并记一条历史; 返回修改后的 Bug。
	 */
	public BugTable saveModifyInfo(Integer bugId, Integer projectId, Integer targetActId, JSONObject param) throws SQLException {
		String db = setDatabase(projectId);
		List<Object> values = new ArrayList<Object>();
		// last_updated is always set, so the statement stays valid when param holds none of the
		// FIELDS keys.
		StringBuilder sql = new StringBuilder("update ").append(db).append(".bug_table set last_updated = ?");
		values.add(StringUtil.getNow());
		for (String[] f : FIELDS) {
			// Only keys present in param are written; absent keys leave their columns untouched.
			if (!param.has(f[0])) {
				continue;
			}
			String v = param.getString(f[0]);
			sql.append(", ").append(f[1]).append(" = ?");
			if ("s".equals(f[2])) {
				// Numbers are trimmed and parsed here, before any session is opened. Text such as
				// "abc" throws NumberFormatException, and nothing is written.
				values.add(Short.valueOf(v.trim()));
			} else if ("i".equals(f[2])) {
				values.add(Integer.valueOf(v.trim()));
			} else {
				values.add(v.replaceAll("——", "-"));
			}
		}
		if (param.has("bug_table_deadline")) {
			String deadline = param.getString("bug_table_deadline");
			sql.append(", deadline = ?");
			// A blank deadline clears the column with null; any other value goes through
			// getDbDate.
			values.add("".equals(deadline.trim()) ? null : StringUtil.getDbDate(deadline.trim()));
		}
		// For example, bug_table_severity " 50 " and bug_table_summary "x" give "set last_updated
		// = ?, severity = ?, summary = ? where id = ?", bound to now, 50, "x" and bugId.
		sql.append(" where id = ?");
		values.add(bugId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is turned off so the bug update, the text update and the history row
			// commit or roll back together.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				pstmt.setObject(i + 1, values.get(i));
			}
			pstmt.executeUpdate();
			pstmt.close();
			if (param.has("bug_text_table_description") || param.has("bug_text_table_additional_information")) {
				// coalesce keeps a column when its key is missing. With only description present,
				// null is bound for additional_information, which stays as it was. The text row is
				// found through bug_table.bug_text_id.
				pstmt = conn.prepareStatement("update " + db + ".bug_text_table set description = coalesce(?, description),"
						+ " additional_information = coalesce(?, additional_information)"
						+ " where id = (select bug_text_id from " + db + ".bug_table where id = ?)");
				pstmt.setString(1, param.has("bug_text_table_description") ? param.getString("bug_text_table_description") : null);
				pstmt.setString(2, param.has("bug_text_table_additional_information") ? param
						.getString("bug_text_table_additional_information") : null);
				pstmt.setInt(3, bugId);
				pstmt.executeUpdate();
				pstmt.close();
			}
			// Cleared because every statement opened so far is already closed, so the finally
			// block does not close one again.
			pstmt = null;
			// userName falls back to the inherited username field, and remark falls back to an
			// empty string.
			insertHistory(conn, db, bugId, projectId, param.optString("userName", username), param.optString("remark", ""),
					targetActId);
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		// Reads the bug after the commit in a new session, so the returned object shows the saved
		// values.
		return getBugInfo(bugId, projectId);
	}

	public void saveHistory(BugTable bug, Integer projectId, int userId, String remark, String userName, Integer actId) throws SQLException {
		String db = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			// The history insert and the last_updated change share one transaction, rolled back
			// together on SQLException.
			conn.setAutoCommit(false);
			insertHistory(conn, db, bug.getId(), projectId, userName, remark, actId);
			pstmt = conn.prepareStatement("update " + db + ".bug_table set last_updated = ? where id = ?");
			pstmt.setTimestamp(1, StringUtil.getNow());
			pstmt.setInt(2, bug.getId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/** 记一条 bug_history_remark: 新状态为目标活动所在状态的名称 */
	private void insertHistory(Connection conn, String db, int bugId, int projectId, String userName, String remark, Integer actId)
			throws SQLException {
		// status stays empty when actId is null, or when the lookup finds no row or a null name.
		String status = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			if (actId != null) {
				pstmt = conn.prepareStatement("select s.name from " + db + ".activity a inner join " + db
						+ ".status s on s.id = a.status and s.workflowid = a.workflowid where a.workflowid = ? and a.id = ?");
				pstmt.setInt(1, bugId);
				pstmt.setInt(2, actId);
				rset = pstmt.executeQuery();
				if (rset.next() && rset.getString(1) != null) {
					status = rset.getString(1);
				}
				rset.close();
				rset = null;
				pstmt.close();
			}
			pstmt = conn.prepareStatement("insert into " + db
					+ ".bug_history_remark (bug_id, project_id, username, date_modified, new_status, remark) values (?,?,?,?,?,?)");
			pstmt.setInt(1, bugId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, userName);
			pstmt.setString(4, StringUtil.getNow1());
			pstmt.setString(5, status);
			pstmt.setString(6, remark);
			pstmt.executeUpdate();
		} finally {
			// Closes only the result set and the statement. The connection belongs to the caller,
			// which commits it.
			closeSession(rset, pstmt, null, null);
		}
	}
}
