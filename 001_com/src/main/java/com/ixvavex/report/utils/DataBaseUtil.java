/*
 * Binds a parameter list to a prepared statement by position; the list that
 * ReportUtil.setParameterToSql builds follows the order of its ? marks.
 */
package com.ixvavex.report.utils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class DataBaseUtil {

	/** 按顺序绑定参数（从 1 开始） */
	public static void setParameters(PreparedStatement pstmt, List<?> params) throws SQLException {
		if (params == null) return;
		for (int i = 0; i < params.size(); i++) {
			pstmt.setObject(i + 1, params.get(i));
		}
	}
}
