/*
 * Inserts or updates leaf case rows in a project's allcase table, one prepared statement per
 * CaseBean, on a connection the caller provides. Attribute columns are added per bean from its
 * attribute map. Both methods are static and synchronized, so calls from all threads run one at a
 * time, and neither commits nor rolls back.
 */
package com.lormeria.cbod.flex.synchornized;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.util.StringUtil;

/**
 * 导入用例时写 allcase 的叶子节点 (用例行) 及其扩展属性 (attribute_<列序号>)。
 * 在调用者的连接和事务中执行; db 为项目库名。
 */
public class TcCaseDeal {

	/** 新增用例行; pkId、tableName 已由调用者分配 */
	public static synchronized void addLeafAttribute(List<CaseBean> caseList, String userName, Integer projectId,
			Connection conn, String db) throws SQLException {
		// The column list is rebuilt for every bean because each may carry different attribute
		// numbers.
		for (CaseBean bean : caseList) {
			Map<Integer, String> attrs = bean.getAttributeMap();
			StringBuilder cols = new StringBuilder("pk_id,project_id,rqid,group_name,name,table_name,version,description,"
					+ "auditing_state,precondition,created_user,created_date,parent_id,level,tier");
			StringBuilder marks = new StringBuilder("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			if (attrs != null) {
				// Columns follow keySet order and values are bound later in values order; both
				// walk the same map, so each value lands in its column.
				for (Integer seq : attrs.keySet()) {
					cols.append(",attribute_").append(seq.intValue());
					marks.append(",?");
				}
			}
			// The schema name is joined into the SQL text; only the values are bound as
			// parameters.
			PreparedStatement ps = conn.prepareStatement("insert into " + db + ".allcase (" + cols + ") values (" + marks + ")");
			try {
				int i = 1;
				ps.setInt(i++, bean.getPkId());
				ps.setInt(i++, projectId);
				ps.setInt(i++, toReqId(bean.getReqId()));
				// Fixed values are an empty group_name, auditing_state 0 and level 1; the bind
				// order must match the column list above.
				ps.setString(i++, "");
				ps.setString(i++, bean.getCaseName());
				ps.setString(i++, bean.getTableName());
				ps.setString(i++, nvl(bean.getVersion()));
				ps.setString(i++, nvl(bean.getDescription()));
				ps.setInt(i++, 0);
				ps.setString(i++, nvl(bean.getPrecondition()));
				ps.setString(i++, userName);
				ps.setDate(i++, StringUtil.getNowDate());
				ps.setInt(i++, bean.getParentId());
				ps.setInt(i++, 1);
				ps.setString(i++, bean.getTier());
				if (attrs != null) {
					for (String v : attrs.values()) ps.setString(i++, v);
				}
				ps.executeUpdate();
			} finally {
				// Closed even when executeUpdate throws; the exception then ends the loop, leaving
				// rows already inserted to the caller's transaction.
				ps.close();
			}
		}
	}

	/** 修改已存在用例的名称、描述、前置条件、版本和扩展属性 */
	public static synchronized void updateLeafAttribute(List<CaseBean> caseList, Integer projectId, Connection conn,
			String db) throws SQLException {
		for (CaseBean bean : caseList) {
			Map<Integer, String> attrs = bean.getAttributeMap();
			StringBuilder sql = new StringBuilder("update ").append(db)
					.append(".allcase set name=?,description=?,precondition=?,version=?");
			if (attrs != null) {
				for (Integer seq : attrs.keySet()) sql.append(",attribute_").append(seq.intValue()).append("=?");
			}
			// Attribute placeholders sit before the WHERE pair, so project id and pk id are bound
			// last.
			sql.append(" where project_id=? and pk_id=?");
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			try {
				int i = 1;
				ps.setString(i++, bean.getCaseName());
				ps.setString(i++, nvl(bean.getDescription()));
				ps.setString(i++, nvl(bean.getPrecondition()));
				ps.setString(i++, nvl(bean.getVersion()));
				if (attrs != null) {
					for (String v : attrs.values()) ps.setString(i++, v);
				}
				ps.setInt(i++, projectId);
				ps.setInt(i, bean.getPkId());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/** 关联需求 id, 没有时 -1 */
	private static int toReqId(String reqId) {
		try {
			// " 12 " gives 12, while null, blank or "abc" give -1.
			return reqId == null || reqId.trim().length() == 0 ? -1 : Integer.parseInt(reqId.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
