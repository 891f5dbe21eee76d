/*
 * Inserts bug reports into a project's DB2 schema, overriding only the two inserts that produce a
 * generated key. saveBugText stores the description text and returns its generated id. addbugInfo
 * stores the bug row and writes the generated id back into the bean. Both work on the caller's
 * connection and close only their own statement and result set.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DB2 端缺陷报告: 只有插入自增主键的写法不同 (DB2 用 DEFAULT, MySQL 用 0), 其余与 MySQL 端相同。
 */
public class BugReportDAO extends com.lormeria.cbod.flex.dao.mysql.impl.BugReportDAO {

	@Override
	protected int saveBugText(Connection conn, Integer projectId, String desc1, String desc2) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// setDatabase(projectId) names the project's schema; DEFAULT lets DB2 fill the key
			// column, and the third column gets an empty string.
			pstmt = conn.prepareStatement(new StringBuilder("insert into ").append(setDatabase(projectId))
					.append(".bug_text_table values (DEFAULT,?, '',?)").toString(), Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, desc1);
			pstmt.setString(2, desc2);
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			// Yields 0 if the driver returns no generated key.
			return rset.next() ? rset.getInt(1) : 0;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	@Override
	public boolean addbugInfo(BugTable bug, Connection conn, Integer projectId) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			int i = 1;
			// The insert names no columns, so the setters below must follow the table's column
			// order exactly.
			pstmt = conn.prepareStatement(new StringBuilder("insert into ").append(setDatabase(projectId))
					.append(".bug_table values (DEFAULT,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
					.toString(), Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(i++, bug.getProjectId());
			pstmt.setInt(i++, bug.getReporterId());
			pstmt.setInt(i++, bug.getHandlerId());
			pstmt.setInt(i++, bug.getDuplicateId());
			pstmt.setShort(i++, bug.getPriority());
			pstmt.setShort(i++, bug.getSeverity());
			pstmt.setShort(i++, bug.getReproducibility());
			pstmt.setShort(i++, bug.getStatus());
			pstmt.setShort(i++, bug.getResolution());
			pstmt.setShort(i++, bug.getProjection());
			pstmt.setString(i++, bug.getCategory());
			// Both timestamp columns get the current time, from two separate getNow() calls.
			pstmt.setTimestamp(i++, StringUtil.getNow());
			pstmt.setTimestamp(i++, StringUtil.getNow());
			pstmt.setShort(i++, bug.getEta());
			pstmt.setInt(i++, bug.getBugTextId());
			pstmt.setString(i++, bug.getOs());
			pstmt.setString(i++, bug.getOsBuild());
			pstmt.setString(i++, bug.getPlatform());
			pstmt.setString(i++, bug.getVersion());
			pstmt.setString(i++, bug.getFixedInVersion());
			pstmt.setString(i++, bug.getBuild());
			pstmt.setInt(i++, bug.getProfileId());
			pstmt.setShort(i++, bug.getViewState());
			pstmt.setString(i++, bug.getSummary());
			pstmt.setInt(i++, bug.getSponsorshipTotal());
			pstmt.setShort(i++, bug.getSticky());
			pstmt.setString(i++, bug.getCc_id());
			// A null deadline is bound as SQL NULL; otherwise its string form goes through
			// StringUtil.getDbDate.
			pstmt.setObject(i++, bug.getDeadline() == null ? null : StringUtil.getDbDate(bug.getDeadline().toString()));
			pstmt.setString(i++, bug.getAlias());
			pstmt.setInt(i++, bug.getCategoryId());
			pstmt.setInt(i++, bug.getBugnewid());
			pstmt.setInt(i++, bug.getCaseId());
			// The cycle id is stored with '#' on both sides, e.g. cycle 12 becomes "#12#".
			pstmt.setString(i++, new StringBuilder("#").append(bug.getCycleId()).append("#").toString());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			// Callers read the new bug id from bug.getId() afterwards.
			if (rset.next()) {
				bug.setId(rset.getInt(1));
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return false;
	}
}
