/*
 * Lists a project's deletion history page by page, with optional name and date filters, and counts
 * the matching rows for paging. query and queryCount share appendFilter, so both apply the same
 * conditions with placeholders in the same order. query also joins project_table to get the
 * project name and turns module codes into readable names through moduleName. SQL exceptions reach
 * the caller, and the session is closed in either case.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.DeleteHistory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 删除历史: testcenter.tc_delete_history (module, name, created_user, created_date, project_id),
 * 由 ISystemDAO.saveDeletedData* 写入。
 */
public class DeleteHistoryDAO extends UserInfoDAO implements IDeleteHistoryDAO {

	/** module 值对应的模块名: 0 测试计划 1 测试需求 2 测试组件 3 测试用例 4 测试集 5 任务 */
	private static final String[][] MODELS = { { "测试计划", "Test Plan" }, { "测试需求", "Requirement" },
			{ "测试组件", "Component" }, { "测试用例", "Test Case" }, { "测试集", "Test Set" }, { "任务", "Task" } };

	public List<DeleteHistory> query(Map map, int pageIndex, int pageCount, String lang, int projectId) throws SQLException {
		List<DeleteHistory> list = new ArrayList<DeleteHistory>();
		List<String> params = new ArrayList<String>();
		// projectId is an int and is appended directly. Filter values are bound as parameters.
		StringBuilder sql = new StringBuilder("select t.module, t.name, t.created_user, t.created_date, p.name")
				.append(" from tc_delete_history t left join project_table p on t.project_id = p.id where t.project_id = ")
				.append(projectId);
		appendFilter(sql, params, map);
		// Newest deletions come first.
		sql.append(" order by t.created_date desc");
		Session session = null;
		try {
			session = openSession();
			SQLQuery query = session.createSQLQuery(sql.toString());
			// Parameters are bound from position 0, in the order appendFilter added each "?".
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			// Pages are 1-based: pageIndex 2 with pageCount 20 returns rows 21–40.
			List rows = query.setFirstResult((pageIndex - 1) * pageCount).setMaxResults(pageCount).list();
			for (Object row : rows) {
				Object[] o = (Object[]) row;
				DeleteHistory dh = new DeleteHistory();
				// Each column is null-checked, and a null column leaves that field unset on the
				// DeleteHistory.
				if (o[0] != null) {
					dh.setModelValue(moduleName(Integer.parseInt(o[0].toString()), lang));
				}
				if (o[1] != null) {
					dh.setName(o[1].toString());
				}
				if (o[2] != null) {
					dh.setUsername(o[2].toString());
				}
				if (o[3] != null) {
					dh.setCreateDate(o[3].toString());
				}
				if (o[4] != null) {
					dh.setProjectName(o[4].toString());
				}
				list.add(dh);
			}
		} finally {
			closeSession(session);
		}
		return list;
	}

	public int queryCount(Map map, int projectId) throws SQLException {
		List<String> params = new ArrayList<String>();
		// The count needs no join, because project names are not filtered on.
		StringBuilder sql = new StringBuilder("select count(*) from tc_delete_history t where t.project_id = ").append(projectId);
		appendFilter(sql, params, map);
		Session session = null;
		try {
			session = openSession();
			SQLQuery query = session.createSQLQuery(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			Object num = query.uniqueResult();
			// A null result counts as 0.
			return num == null ? 0 : Integer.parseInt(num.toString());
		} finally {
			closeSession(session);
		}
	}

	/** 可选条件: objectName (名称模糊匹配), startTime, endTime (删除时间范围) */
	private void appendFilter(StringBuilder sql, List<String> params, Map map) {
		if (map == null) {
			return;
		}
		// Blank values add no condition. objectName is wrapped for a substring match, so "login"
		// becomes "%login%".
		if (notEmpty(map.get("objectName"))) {
			sql.append(" and t.name like ?");
			params.add("%" + map.get("objectName") + "%");
		}
		if (notEmpty(map.get("startTime"))) {
			sql.append(" and t.created_date >= ?");
			// Dates are bound as strings and compared by the database against created_date.
			params.add(map.get("startTime").toString());
		}
		if (notEmpty(map.get("endTime"))) {
			sql.append(" and t.created_date <= ?");
			params.add(map.get("endTime").toString());
		}
	}

	private static boolean notEmpty(Object value) {
		// A value made only of whitespace counts as empty.
		return value != null && !"".equals(value.toString().trim());
	}

	private static String moduleName(int module, String lang) {
		// A code outside 0–5 is shown as its number, so 7 gives "7".
		if (module < 0 || module >= MODELS.length) {
			return String.valueOf(module);
		}
		String key = "deleteHistory.module." + module;
		String text = TCLang.getString(key, lang);
		// When TCLang returns the key itself, the built-in table is used: module 3 with lang "en"
		// gives "Test Case", and with a null lang or a "zh" lang it gives the Chinese name.
		if (text.equals(key)) {
			text = (lang == null || lang.startsWith("zh")) ? MODELS[module][0] : MODELS[module][1];
		}
		return text;
	}
}
