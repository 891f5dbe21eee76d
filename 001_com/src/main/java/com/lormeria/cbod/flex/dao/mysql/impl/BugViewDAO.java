/*
 * Serves bug browsing against per-project databases. It runs list queries built from a query bean,
 * from a saved filter string or from SQL text passed in, along with their counts and previous or
 * next lookups. It also reads descriptions, history, custom field values, requirement ids and plan
 * versions, and performs merges and bulk handler changes. Most methods wrap their work in execute,
 * which opens a Hibernate session, hands the session and its JDBC connection to a Work callback
 * and closes both afterwards. Entity lists are mapped to BugTable through list, while plain column
 * reads go through rows, which returns each row as strings.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.testcenter.util.StringUtil;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.priority.QueryParameterBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 缺陷浏览: 列表 (条件、过滤器、分页、前后翻)、描述、历史、自定义字段值、合并与批量改处理人。
 * 缺陷数据在项目库 (bug_table, bug_text_table, bug_history_remark, custom_field_*, tx_pklistmemo)。
 */
public class BugViewDAO extends UserInfoDAO implements IBugViewDAO {
	/**
	 * Used by saveHistory and returnHashMap, which log their failures instead of rethrowing them.
	 */
	Logger log = Logger.getLogger(BugViewDAO.class);

	/** 每页缺陷数 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Callback that execute runs with an open session and its connection; execute closes both, so
	 * the callback leaves them open.
	 */
	private interface Work<T> {
		T run(Session session, Connection conn) throws SQLException;
	}

	/**
	 * Session and connection are closed in finally even when the work throws, and the callback's
	 * result or exception passes through unchanged.
	 */
	private <T> T execute(Work<T> work) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			return work.run(session, conn);
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Binds params to placeholders 1..n in order and reads every column with getString, so numbers
	 * and dates arrive as text. Result set and statement are closed in finally, and an empty
	 * result gives an empty list.
	 */
	private static List<String[]> rows(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = null;
		List<String[]> list = new ArrayList<String[]>();
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getString(i + 1);
				}
				list.add(row);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			ps.close();
		}
		return list;
	}

	/**
	 * Binds parameters the same way as rows and returns the affected row count.
	 */
	private static int update(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static int toInt(String s) {
		// Null or blank gives 0; any other text must be an integer after trimming or
		// NumberFormatException is thrown, so " 12 " gives 12.
		return s == null || "".equals(s.trim()) ? 0 : Integer.parseInt(s.trim());
	}

	/** 缺陷ID列表 "1,2,3" */
	private static String idList(List<BugTable> list) {
		// Callers check that the list is non-empty first, because an empty list yields "" and
		// leaves the in (...) clause built from it with nothing inside.
		StringBuilder sb = new StringBuilder();
		for (BugTable bt : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(bt.getId());
		}
		return sb.toString();
	}

	/** 只保留数字与逗号, 用于拼入 in (...) */
	private static String numbers(String value) {
		// For "a1,,2,", the letter is dropped to give "1,,2,", the commas collapse to "1,2," and
		// the edge comma is trimmed to "1,2". When nothing numeric remains, "-1" keeps the in
		// (...) list non-empty.
		String s = value == null ? "" : value.replaceAll("[^0-9,]", "").replaceAll(",+", ",").replaceAll("^,|,$", "");
		return "".equals(s) ? "-1" : s;
	}

	// ------------------------------------------------------------ 条件查询

	/** 按查询条件拼出 where 子句 (参数追加到 params); 条件同 Bugmange.getRelationSql */
	private String condition(QueryParameterBean q, String userId, List<Object> params) {
		// Each branch that adds a placeholder also appends its value to params, so params stays in
		// placeholder order and callers must bind it in that order. The project filter always
		// comes first.
		StringBuilder sb = new StringBuilder(" where b.project_id = ?");
		params.add(q.current_project_id);
		if (q.bug_id != null && !"".equals(q.bug_id)) {
			sb.append(" and b.alias like ?");
			params.add("%" + q.bug_id + "%");
		}
		if (q.beginTime != null && !"".equals(q.beginTime)) {
			sb.append(" and b.date_submitted > ?");
			params.add(q.beginTime);
		}
		if (q.endTime != null && !"".equals(q.endTime)) {
			sb.append(" and b.date_submitted < ?");
			params.add(q.endTime);
		}
		// A status of "0" means any status; other values must parse as integers.
		if (q.statusId != null && !"".equals(q.statusId) && !"0".equals(q.statusId)) {
			sb.append(" and b.status = ?");
			params.add(Integer.valueOf(q.statusId.trim()));
		}
		// An explicit userId takes precedence over the bean's my_id in the reported-by-me and
		// handled-by-me cases.
		String me = userId != null ? userId : q.my_id;
		if (q.person_Id != null && q.person_Id.length > 0) {
			StringBuilder ids = new StringBuilder();
			for (String p : q.person_Id) {
				ids.append(",").append(p);
			}
			// Reporter ids are inlined rather than bound, after numbers has reduced them to digits
			// and commas.
			sb.append(" and b.reporter_id in (").append(numbers(ids.toString())).append(")");
		}
		switch (q.flag) {
		case 1: // 我报告的
			sb.append(" and b.reporter_id = ?");
			params.add(toInt(me));
			break;
		case 2: // 由我处理的
			sb.append(" and b.handler_id = ?");
			params.add(toInt(me));
			break;
		case 3: // 三天内新报告的
			sb.append(" and b.date_submitted >= ?");
			// Three days in milliseconds is 3 × 24 × 3600 × 1000 = 259,200,000, taken back from
			// now.
			params.add(new Timestamp(System.currentTimeMillis() - 3L * 24 * 3600 * 1000));
			break;
		case 4: // 已解决
			sb.append(" and b.status = 8");
			break;
		case 5: // 未指定处理人
			sb.append(" and b.status = 1");
			break;
		case 8:
			sb.append(" and b.status = 5");
			break;
		case 9:
			sb.append(" and b.status = 3");
			break;
		case 10:
			sb.append(" and b.status in (1, 7)");
			break;
		default: // 7 及其它: 全部
			break;
		}
		return sb.toString();
	}

	/** 排序: orderType 0 严重程度, 1 提交时间, 2 最后修改, 3 优先级; 其它按提交时间倒序 */
	private static String order(String orderType, String orderData) {
		// Only "ASC" in any letter case gives ascending; anything else, null included, gives
		// descending. A non-integer orderType becomes -1 and takes the default, and ("0", "asc")
		// gives " order by b.severity asc, b.date_submitted desc".
		String dir = "ASC".equalsIgnoreCase(orderData) ? "asc" : "desc";
		int type = orderType == null || !orderType.trim().matches("-?\\d+") ? -1 : Integer.parseInt(orderType.trim());
		switch (type) {
		case 0:
			return " order by b.severity " + dir + ", b.date_submitted desc";
		case 1:
			return " order by b.date_submitted " + dir;
		case 2:
			return " order by b.last_updated " + dir;
		case 3:
			return " order by b.priority " + dir;
		default:
			return " order by b.date_submitted desc";
		}
	}

	/**
	 * sortType 1 sorts by id ascending; null or any other value sorts descending.
	 */
	private static String order(Integer sortType) {
		return sortType != null && sortType.intValue() == 1 ? " order by b.id asc" : " order by b.id desc";
	}

	/**
	 * "{b.*}" is Hibernate's placeholder for the entity columns under alias b, so the entity is
	 * registered under that alias. Positional parameters here start at 0, unlike JDBC.
	 */
	@SuppressWarnings("unchecked")
	private List<BugTable> list(Session session, String sql, List<Object> params, int pageIndex, int pageSize) {
		SQLQuery query = session.createSQLQuery(sql);
		if (sql.indexOf("{b.*}") >= 0) {
			query.addEntity("b", BugTable.class);
		} else {
			// 服务层拼的 "select b.* ..." 按列名对应
			query.addEntity(BugTable.class);
		}
		for (int i = 0; i < params.size(); i++) {
			query.setParameter(i, params.get(i));
		}
		// Pages count from 1, so pageIndex 3 with pageSize 20 skips 40 rows and returns up to 20.
		// A pageIndex of 0 or below returns every row.
		if (pageIndex > 0) {
			query.setFirstResult((pageIndex - 1) * pageSize).setMaxResults(pageSize);
		}
		return query.list();
	}

	/**
	 * 项目缺陷 (分页 queryParams.pageIndex, -1 为不分页); sortCondition 可带 orderType, orderData (ASC/DESC), pageCount。
	 */
	public List<BugTable> getBugList(final QueryParameterBean queryParams, final Integer userId, final JSONObject sortCondition)
			throws SQLException {
		return execute(new Work<List<BugTable>>() {
			public List<BugTable> run(Session session, Connection conn) throws SQLException {
				List<Object> params = new ArrayList<Object>();
				String sql = "select {b.*} from " + setDatabase(queryParams.current_project_id) + ".bug_table b"
						+ condition(queryParams, userId == null ? null : userId.toString(), params);
				String orderType = sortCondition == null ? null : sortCondition.optString("orderType", null);
				String orderData = sortCondition == null ? null : sortCondition.optString("orderData", null);
				// Without sortCondition the default order and PAGE_SIZE apply; otherwise pageCount
				// overrides the page size.
				int pageSize = sortCondition == null ? PAGE_SIZE : sortCondition.optInt("pageCount", PAGE_SIZE);
				return list(session, sql + order(orderType, orderData), params, queryParams.pageIndex, pageSize);
			}
		});
	}

	/**
	 * 存活期 (survivalPeriod 天, 空为不限) 以上仍未解决 (状态不为 8) 的缺陷, 分页。
	 */
	public List<BugTable> getBugListByField(final QueryParameterBean queryParams, final String survivalPeriod, final Integer userId,
			final int pageIndex) throws SQLException {
		return execute(new Work<List<BugTable>>() {
			public List<BugTable> run(Session session, Connection conn) throws SQLException {
				List<Object> params = new ArrayList<Object>();
				StringBuilder sql = new StringBuilder("select {b.*} from ").append(setDatabase(queryParams.current_project_id))
						.append(".bug_table b").append(condition(queryParams, userId == null ? null : userId.toString(), params))
						.append(" and b.status <> 8");
				// Only an all-digit period adds the age limit. A period of 7 gives a cutoff of now
				// minus 604,800,000 ms, and bugs submitted at or before the cutoff qualify; the
				// product is computed as a long, not an int.
				if (survivalPeriod != null && survivalPeriod.trim().matches("\\d+")) {
					sql.append(" and b.date_submitted <= ?");
					params.add(new Timestamp(System.currentTimeMillis() - Long.parseLong(survivalPeriod.trim()) * 24 * 3600 * 1000));
				}
				// Oldest bugs come first.
				return list(session, sql.append(" order by b.date_submitted asc").toString(), params, pageIndex, PAGE_SIZE);
			}
		});
	}

	/** 缺陷的报告人与处理人 (用户名, 去重) */
	public String[] getRelationPerson(final Integer[] bugIds, final Integer projectId) throws SQLException {
		// A null or empty id array returns an empty array without opening a session.
		if (bugIds == null || bugIds.length == 0) {
			return new String[0];
		}
		return execute(new Work<String[]>() {
			public String[] run(Session session, Connection conn) throws SQLException {
				StringBuilder ids = new StringBuilder();
				for (Integer id : bugIds) {
					ids.append(",").append(id);
				}
				Set<String> names = new LinkedHashSet<String>();
				// The join matches users who are reporter or handler. The set drops a name seen on
				// several bugs or in both roles, and keeps the query's username order.
				for (String[] r : rows(conn, "select u.username from user_table u inner join " + setDatabase(projectId)
						+ ".bug_table b on u.id = b.reporter_id or u.id = b.handler_id where b.id in (" + numbers(ids.toString())
						+ ") order by u.username")) {
					names.add(r[0]);
				}
				return names.toArray(new String[names.size()]);
			}
		});
	}

	/** 执行服务层拼好的缺陷查询 (select b.* from 项目库.bug_table b ...), 分页 */
	public List<BugTable> getBugListByFilter(final StringBuffer searchSqlBuffer, final int pageIndex, Integer projectId,
			final Integer sortType) throws Exception {
		return execute(new Work<List<BugTable>>() {
			public List<BugTable> run(Session session, Connection conn) throws SQLException {
				// The SQL runs as given with no bound parameters, and the id order chosen by
				// sortType is appended, so the text must not carry its own order by.
				return list(session, searchSqlBuffer.toString() + order(sortType), new ArrayList<Object>(), pageIndex, PAGE_SIZE);
			}
		});
	}

	/** 按过滤器 (FiltersTable.filterString, 形如 status(1,2)handler(3)) 查询缺陷; workflowStatus 非空且大于 0 时只取该状态 */
	public List<BugTable> getBugListByFilter(String filterId, int pageIndex, Integer projectId, Integer sortType, Integer workflowStatus)
			throws Exception {
		// filterId must be a decimal integer; loadFilter throws SQLException when no filter has
		// that id.
		FiltersTable filter = loadFilter(Integer.parseInt(filterId));
		StringBuffer sql = filterSql(filter, projectId);
		if (workflowStatus != null && workflowStatus.intValue() > 0) {
			// The status is appended after the filter's conditions, so it narrows them further.
			sql.append(" and b.status = ").append(workflowStatus.intValue());
		}
		return getBugListByFilter(sql, pageIndex, projectId, sortType);
	}

	private FiltersTable loadFilter(final int id) throws SQLException {
		return execute(new Work<FiltersTable>() {
			public FiltersTable run(Session session, Connection conn) throws SQLException {
				// HQL positional parameters start at 0.
				FiltersTable f = (FiltersTable) session.createQuery("from FiltersTable where id = ?").setInteger(0, id).uniqueResult();
				if (f == null) {
					throw new SQLException("filter not found: " + id);
				}
				return f;
			}
		});
	}

	/** 过滤器串 -> 缺陷查询: 各项 类型(ID,ID) 映射到 bug_table 列 */
	private StringBuffer filterSql(FiltersTable filter, Integer projectId) {
		// Maps each filter type name to its bug_table column; types not in this table are ignored.
		String[][] columns = { { "handler", "handler_id" }, { "reporter", "reporter_id" }, { "category", "category_id" },
				{ "profile", "profile_id" }, { "severity", "severity" }, { "status", "status" }, { "priority", "priority" } };
		// projectId must not be null, since it is inlined through intValue.
		StringBuffer sb = new StringBuffer("select {b.*} from ").append(setDatabase(projectId)).append(".bug_table b where b.project_id = ")
				.append(projectId.intValue());
		String fs = filter.getFilterString() == null ? "" : filter.getFilterString();
		int pos = 0;
		// "status(1,2)handler(3)" adds " and b.status in (1,2) and b.handler_id in (3)". Parsing
		// stops at the first "(" without a later ")", and an empty pair such as "status()" adds
		// nothing.
		while (pos < fs.length()) {
			int open = fs.indexOf('(', pos);
			int close = open < 0 ? -1 : fs.indexOf(')', open);
			if (open < 0 || close < 0) {
				break;
			}
			String type = fs.substring(pos, open).trim();
			String values = fs.substring(open + 1, close);
			for (String[] c : columns) {
				if (c[0].equals(type) && values.trim().length() > 0) {
					sb.append(" and b.").append(c[1]).append(" in (").append(numbers(values)).append(")");
				}
			}
			// The next type name starts right after the closing parenthesis, so any character
			// between items, such as a comma, becomes part of that name and stops it from
			// matching.
			pos = close + 1;
		}
		return sb;
	}

	/** 服务层拼好的缺陷查询的总数 */
	public Integer getBugListByFilterTotal(final StringBuffer searchSqlBuffer) throws Exception {
		return execute(new Work<Integer>() {
			public Integer run(Session session, Connection conn) throws SQLException {
				// Replacing the entity placeholder with b.id lets the text run as plain SQL inside
				// a derived table. count(*) returns exactly one row, so get(0) is always present.
				return toInt(rows(conn, "select count(*) from (" + searchSqlBuffer.toString().replace("{b.*}", "b.id") + ") t").get(0)[0]);
			}
		});
	}

	public Integer getBugListCount(final QueryParameterBean queryParams, final String userId, final Integer projectId, int pageIndex)
			throws SQLException {
		return execute(new Work<Integer>() {
			public Integer run(Session session, Connection conn) throws SQLException {
				List<Object> params = new ArrayList<Object>();
				// Uses the same where clause as the list queries but adds no order or paging, so
				// it counts every page of matching bugs.
				String sql = "select count(*) from " + setDatabase(projectId) + ".bug_table b" + condition(queryParams, userId, params);
				return toInt(rows(conn, sql, params.toArray()).get(0)[0]);
			}
		});
	}

	/** 缺陷描述 (bug_text_table.description) */
	public String getBugDescription(final Integer bugId, final Integer projectId) throws Exception {
		return execute(new Work<String>() {
			public String run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				List<String[]> r = rows(conn, "select t.description from " + db + ".bug_text_table t inner join " + db
						+ ".bug_table b on t.id = b.bug_text_id where b.id = ?", bugId);
				// A bug without a text row, or with a null description, yields an empty string.
				return r.isEmpty() || r.get(0)[0] == null ? "" : r.get(0)[0];
			}
		});
	}

	public void getBugDescriptionList(List<BugTable> list, Integer projectId) throws Exception {
		// Delegates to getBugListDescription.
		getBugListDescription(list, projectId);
	}

	/** 把各缺陷的描述放入 description */
	public void getBugListDescription(final List<BugTable> list, final Integer projectId) throws SQLException {
		if (list == null || list.isEmpty()) {
			return;
		}
		execute(new Work<Void>() {
			public Void run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				Map<Integer, String> desc = new HashMap<Integer, String>();
				// One query fetches the descriptions of all listed bugs, and each bug without a
				// text row gets an empty string.
				for (String[] r : rows(conn, "select b.id, t.description from " + db + ".bug_table b inner join " + db
						+ ".bug_text_table t on t.id = b.bug_text_id where b.id in (" + idList(list) + ")")) {
					desc.put(toInt(r[0]), r[1]);
				}
				for (BugTable bt : list) {
					bt.setDescription(desc.containsKey(bt.getId()) ? desc.get(bt.getId()) : "");
				}
				return null;
			}
		});
	}

	/**
	 * 在服务层拼好的缺陷查询结果中找相邻缺陷: 结果的第一行即所求 (服务层已加条件与排序); 无则为 null。
	 */
	public BugTable getBugUpOrDownByFilter(final StringBuffer searchSqlBuffer) throws Exception {
		List<BugTable> list = execute(new Work<List<BugTable>>() {
			public List<BugTable> run(Session session, Connection conn) throws SQLException {
				// Page 1 with size 1 makes Hibernate fetch only the first row.
				return list(session, searchSqlBuffer.toString(), new ArrayList<Object>(), 1, 1);
			}
		});
		return list.isEmpty() ? null : list.get(0);
	}

	/** 过滤器结果中 bugId 的相邻缺陷: sortType 1 取下一个 (ID 更大), 否则取上一个 */
	public BugTable getBugUpOrDownByFilter(FiltersTable filterTable, int bugId, Integer sortType, Integer projectId) throws Exception {
		boolean next = sortType != null && sortType.intValue() == 1;
		// bugId 50 with sortType 1 appends " and b.id > 50 order by b.id asc", so the first row is
		// the smallest id above 50. Any other sortType gives the largest id below 50.
		StringBuffer sql = filterSql(filterTable, projectId).append(" and b.id ").append(next ? ">" : "<").append(" ").append(bugId)
				.append(next ? " order by b.id asc" : " order by b.id desc");
		return getBugUpOrDownByFilter(sql);
	}

	public BugTable getBugUpOrDown(final QueryParameterBean queryParams, final Integer bugId, final Integer sortType, final Integer projectId)
			throws SQLException {
		List<BugTable> list = execute(new Work<List<BugTable>>() {
			public List<BugTable> run(Session session, Connection conn) throws SQLException {
				boolean next = sortType != null && sortType.intValue() == 1;
				List<Object> params = new ArrayList<Object>();
				// Passing null as the user lets the bean's my_id decide the personal cases. bugId
				// is added after condition's params because its placeholder comes last.
				String sql = "select {b.*} from " + setDatabase(projectId) + ".bug_table b" + condition(queryParams, null, params)
						+ " and b.id " + (next ? ">" : "<") + " ?" + (next ? " order by b.id asc" : " order by b.id desc");
				params.add(bugId);
				return list(session, sql, params, 1, 1);
			}
		});
		return list.isEmpty() ? null : list.get(0);
	}

	// ------------------------------------------------------------ 自定义字段

	/**
	 * 项目的自定义字段: 每项 id, name, type, value (可选值或默认值), column (值列号)。type 1 时只取有可选值 (组合) 的字段。
	 * localeTemp 为用户角色, 只取对该角色可见的字段。
	 */
	public JSONArray getFieldInfo(final Integer projectId, final int localeTemp, final int type) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				JSONArray arr = new JSONArray();
				for (String[] r : rows(conn, "select f.id, f.name, f.type, f.possible_values, f.default_value, p.column_seq from " + db
						+ ".custom_field_table f inner join " + db + ".custom_field_project_table p on f.id = p.field_id"
						+ " where p.project_id = ? and (f.visible_type = 0 or f.role = ?) order by p.sequence", projectId, localeTemp)) {
					// A field with possible values counts as a combo and returns that list as its
					// value; other fields return their default value, or "".
					boolean combo = r[3] != null && !"".equals(r[3]);
					if (type == 1 && !combo) {
						continue;
					}
					JSONObject o = new JSONObject();
					o.put("id", toInt(r[0]));
					o.put("name", r[1]);
					o.put("type", r[2]);
					o.put("value", combo ? r[3] : (r[4] == null ? "" : r[4]));
					o.put("column", toInt(r[5]));
					arr.add(o);
				}
				return arr;
			}
		});
	}

	/** 各缺陷的自定义字段值: 缺陷ID -> [{fieldId, fieldName, fieldValue}] */
	public HashMap<Integer, JSONArray> getBugFieldValue(final Integer projectId, final List<BugTable> list) throws SQLException {
		final HashMap<Integer, JSONArray> map = new HashMap<Integer, JSONArray>();
		if (list == null || list.isEmpty()) {
			return map;
		}
		return execute(new Work<HashMap<Integer, JSONArray>>() {
			public HashMap<Integer, JSONArray> run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				List<String[]> fields = rows(conn, "select f.id, f.name, p.column_seq from " + db + ".custom_field_table f inner join " + db
						+ ".custom_field_project_table p on f.id = p.field_id where p.project_id = ? order by p.sequence", projectId);
				Map<Integer, String[]> values = new HashMap<Integer, String[]>();
				// Rows are keyed by their first column, bug_id; if a bug has several value rows,
				// the last one read is kept.
				for (String[] r : rows(conn, "select * from " + db + ".custom_field_value_table where bug_id in (" + idList(list) + ")")) {
					values.put(toInt(r[0]), r);
				}
				for (BugTable bt : list) {
					JSONArray arr = new JSONArray();
					String[] v = values.get(bt.getId());
					for (String[] f : fields) {
						int seq = toInt(f[2]);
						JSONObject o = new JSONObject();
						o.put("fieldId", toInt(f[0]));
						o.put("fieldName", f[1]);
						// 行的列依次为 bug_id, project_id, value1..value50
						o.put("fieldValue", v == null || seq < 1 || v[seq + 1] == null ? "" : v[seq + 1]);
						arr.add(o);
					}
					map.put(bt.getId(), arr);
				}
				return map;
			}
		});
	}

	/**
	 * 导出用: 缺陷 ID -> 指定值列 (sql 形如 ",value3,value5") 的值, type 为列数。
	 */
	public Map<Integer, String[]> getBugAttributeValue(final Integer projectId, final List<BugTable> list, final String sql, final int type)
			throws SQLException {
		final Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		if (list == null || list.isEmpty() || sql == null || type < 1) {
			return map;
		}
		// The column list must be one or more ",valueN" items with a one- or two-digit N before it
		// is inlined into the SQL; any other text throws.
		if (!sql.matches("(,value\\d{1,2})+")) {
			throw new SQLException("invalid value columns: " + sql);
		}
		return execute(new Work<Map<Integer, String[]>>() {
			public Map<Integer, String[]> run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// ",value3,value5" becomes "select b.id,v.value3,v.value5 from ...", so each row
				// has type + 1 columns when type equals the number of listed columns.
				for (String[] r : rows(conn, "select b.id" + sql.replace(",value", ",v.value") + " from " + db
						+ ".custom_field_value_table v inner join " + db + ".bug_table b on v.bug_id = b.id where b.id in (" + idList(list) + ")")) {
					String[] values = new String[type];
					// If type exceeds the selected columns, the extra slots stay null, and null
					// values become "". Bugs without a value row are left out of the map.
					for (int i = 0; i < type && i + 1 < r.length; i++) {
						values[i] = r[i + 1] == null ? "" : r[i + 1];
					}
					map.put(toInt(r[0]), values);
				}
				return map;
			}
		});
	}

	/** 项目缺陷 (json.projectId), 可按 json.bugIds (ID 数组) 限定; 用于合并选择 */
	public List<BugTable> getBug(final JSONObject json, Integer userId) throws SQLException {
		return execute(new Work<List<BugTable>>() {
			public List<BugTable> run(Session session, Connection conn) throws SQLException {
				int projectId = json.getInt("projectId");
				StringBuilder sql = new StringBuilder("select {b.*} from ").append(setDatabase(projectId)).append(".bug_table b where b.project_id = ?");
				if (json.has("bugIds")) {
					// The ids are inlined after numbers has stripped everything but digits and
					// commas.
					sql.append(" and b.id in (").append(numbers(json.getJSONArray("bugIds").join(","))).append(")");
				}
				List<Object> params = new ArrayList<Object>();
				params.add(projectId);
				// A pageIndex of -1 turns paging off, so every matching bug is returned.
				return list(session, sql.append(" order by b.id").toString(), params, -1, 0);
			}
		});
	}

	/**
	 * 合并缺陷: json.bugIds 中的缺陷合并到 json.targetId: 被合并缺陷的 duplicate_id 置为目标, 状态置为目标的状态,
	 * 并给目标与被合并缺陷各记一条历史。
	 */
	public void mergeBug(final JSONObject json, final Integer userId) throws Exception {
		final int projectId = json.getInt("projectId");
		final int targetId = json.getInt("targetId");
		final List<Integer> ids = new ArrayList<Integer>();
		JSONArray arr = json.getJSONArray("bugIds");
		// The target is left out so that it is never marked as a duplicate of itself.
		for (int i = 0; i < arr.size(); i++) {
			if (arr.getInt(i) != targetId) {
				ids.add(arr.getInt(i));
			}
		}
		execute(new Work<Void>() {
			public Void run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				String user = json.optString("userName", username);
				// All updates and history rows run in one transaction. On an SQLException
				// everything is rolled back and the exception is rethrown.
				conn.setAutoCommit(false);
				try {
					for (Integer id : ids) {
						// The target's status is read through a derived table because MySQL
						// rejects a subquery on the table being updated unless it is materialized
						// first. Parameters bind in the order targetId, targetId, time, id.
						update(conn, "update " + db + ".bug_table set duplicate_id = ?, status = (select t.status from (select status from " + db
								+ ".bug_table where id = ?) t), last_updated = ? where id = ?", targetId, targetId, StringUtil.getNow(), id);
						insertHistory(conn, db, id, projectId, user, "merge", "merged into bug " + targetId);
					}
					// The target's remark lists the merged ids in List text form, such as "merged
					// bugs [2, 3]"; with no other ids it still gets a remark ending in "[]".
					insertHistory(conn, db, targetId, projectId, user, "merge", "merged bugs " + ids);
					conn.commit();
				} catch (SQLException e) {
					conn.rollback();
					throw e;
				}
				return null;
			}
		});
	}

	private static void insertHistory(Connection conn, String db, int bugId, int projectId, String user, String status, String remark)
			throws SQLException {
		// Columns and values bind in the same order: bug, project, user, time, status, remark.
		update(conn, "insert into " + db + ".bug_history_remark (bug_id, project_id, username, date_modified, new_status, remark)"
				+ " values (?,?,?,?,?,?)", bugId, projectId, user, StringUtil.getNow1(), status, remark);
	}

	/**
	 * 保存移动、合并、克隆等改动的历史: list 每项为一条说明文字 (或 BugHistoryRemark), title 作为新状态。
	 */
	public void saveHistory(List list, int bugId, String title) {
		if (list == null || list.isEmpty()) {
			return;
		}
		Session session = null;
		try {
			session = openSession();
			org.hibernate.Transaction tx = session.beginTransaction();
			// Plain items are wrapped as remarks through String.valueOf. Every item gets the bug
			// id and new status overwritten, while date and user are filled only when they are
			// missing.
			for (Object o : list) {
				BugHistoryRemark bhr;
				if (o instanceof BugHistoryRemark) {
					bhr = (BugHistoryRemark) o;
				} else {
					bhr = new BugHistoryRemark();
					bhr.setRemark(String.valueOf(o));
				}
				bhr.setBugId(bugId);
				bhr.setNewStatus(title);
				if (bhr.getDateModified() == null) {
					bhr.setDateModified(StringUtil.getNow1());
				}
				if (bhr.getUsername() == null) {
					bhr.setUsername(username);
				}
				session.save(bhr);
			}
			tx.commit();
		} catch (RuntimeException e) {
			log.error(e.getMessage());
		} finally {
			closeSession(session);
		}
	}

	/** 下拉列表 (tx_pklistmemo, 如 bug_table_severity) 的 值 -> 描述; sortType 为项目ID */
	public HashMap<Short, String> returnHashMap(String value, Integer sortType) {
		// LinkedHashMap keeps the tx_index order. Each tx_value is trimmed and parsed as a Short,
		// and an SQLException is logged and returns the map filled so far.
		HashMap<Short, String> map = new LinkedHashMap<Short, String>();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			for (String[] r : rows(conn, "select tx_value, tx_desc from " + setDatabase(sortType) + ".tx_pklistmemo where plname = ? order by tx_index",
					value)) {
				map.put(Short.valueOf(r[0].trim()), r[1]);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		} finally {
			closeSession(null, null, conn, session);
		}
		return map;
	}

	/** 把各缺陷的改动历史 (bug_history_remark, 按时间) 放入 historyList */
	public void getBugListHistory(final List<BugTable> list, final Integer projectId) throws SQLException {
		if (list == null || list.isEmpty()) {
			return;
		}
		execute(new Work<Void>() {
			@SuppressWarnings("unchecked")
			public Void run(Session session, Connection conn) throws SQLException {
				Map<Integer, List<BugHistoryRemark>> map = new HashMap<Integer, List<BugHistoryRemark>>();
				// One query reads the history of all listed bugs in id order, and the loop groups
				// it per bug. Bugs without history get an empty list.
				for (String[] r : rows(conn, "select bug_id, username, date_modified, new_status, remark from " + setDatabase(projectId)
						+ ".bug_history_remark where bug_id in (" + idList(list) + ") order by id")) {
					BugHistoryRemark h = new BugHistoryRemark();
					h.setBugId(toInt(r[0]));
					h.setProjectId(projectId);
					h.setUsername(r[1]);
					h.setDateModified(r[2]);
					h.setNewStatus(r[3]);
					h.setRemark(r[4]);
					if (!map.containsKey(h.getBugId())) {
						map.put(h.getBugId(), new ArrayList<BugHistoryRemark>());
					}
					map.get(h.getBugId()).add(h);
				}
				for (BugTable bt : list) {
					bt.setHistoryList(map.containsKey(bt.getId()) ? map.get(bt.getId()) : new ArrayList<BugHistoryRemark>());
				}
				return null;
			}
		});
	}

	/** 默认数据字典: 下拉列表 type (如 bug_table_severity) 的各项 value, label */
	public JSONArray getDefaultField(int projectId, String type) throws SQLException {
		JSONArray arr = new JSONArray();
		// Entries keep returnHashMap's order, and a lookup failure there yields an empty array.
		for (Map.Entry<Short, String> e : returnHashMap(type, projectId).entrySet()) {
			JSONObject o = new JSONObject();
			o.put("value", e.getKey());
			o.put("label", e.getValue());
			arr.add(o);
		}
		return arr;
	}

	// ------------------------------------------------------------ 需求、版本

	/** 缺陷所关联用例的需求ID (bug_table.fk_case_id -> allcase.fk_req_id); 无则为 0 */
	public int queryReqId(final int projectId, final int bugId) throws Exception {
		return execute(new Work<Integer>() {
			public Integer run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				List<String[]> r = rows(conn, "select c.fk_req_id from " + db + ".bug_table b inner join " + db
						+ ".allcase c on b.fk_case_id = c.pk_id where b.id = ?", bugId);
				// A bug without a linked case, or whose case has a null requirement id, gives 0.
				return r.isEmpty() ? 0 : toInt(r.get(0)[0]);
			}
		});
	}

	/** 缺陷所关联需求的编号 "Rq_<rqid>"; 无则为空串 */
	public String getRequirementRqIdByBugId(int projectId, Integer bugId) throws SQLException {
		try {
			int reqId = queryReqId(projectId, bugId);
			// A requirement id of 12 gives "Rq_12". Non-SQL exceptions are wrapped in
			// SQLException, so callers handle a single type.
			return reqId > 0 ? "Rq_" + reqId : "";
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** 把各缺陷关联需求的编号放入 rqId */
	public void getRequirementRqIdByBugId(List<BugTable> list, Integer projectId) throws SQLException {
		// Each bug costs its own query and session.
		for (BugTable bt : list) {
			bt.setRqId(getRequirementRqIdByBugId(projectId, bt.getId()));
		}
	}

	/**
	 * Columns are read as pk_id, name and tier, in that order.
	 */
	private static TestPlan plan(String[] r) {
		TestPlan p = new TestPlan();
		p.setPkId(toInt(r[0]));
		p.setPlanName(r[1]);
		p.setTier(r[2]);
		return p;
	}

	/** 系统版本: 项目 (json.projectId) 的顶层计划 (tier 为三位) */
	public List<TestPlan> queryVersion(final JSONObject json) throws SQLException {
		return execute(new Work<List<TestPlan>>() {
			public List<TestPlan> run(Session session, Connection conn) throws SQLException {
				int projectId = json.getInt("projectId");
				List<TestPlan> list = new ArrayList<TestPlan>();
				// Top-level versions are the plans whose tier has three characters.
				for (String[] r : rows(conn, "select pk_id, name, tier from " + setDatabase(projectId)
						+ ".testplan where project_id = ? and length(tier) = 3 order by tier", projectId)) {
					list.add(plan(r));
				}
				return list;
			}
		});
	}

	/** 版本 (json.versionId) 下一层的计划 */
	public List<TestPlan> queryPlanByVersionId(final JSONObject json) throws SQLException {
		return execute(new Work<List<TestPlan>>() {
			public List<TestPlan> run(Session session, Connection conn) throws SQLException {
				int projectId = json.getInt("projectId");
				String db = setDatabase(projectId);
				List<String[]> v = rows(conn, "select tier from " + db + ".testplan where pk_id = ?", json.getInt("versionId"));
				List<TestPlan> list = new ArrayList<TestPlan>();
				if (v.isEmpty()) {
					return list;
				}
				String tier = v.get(0)[0];
				// Direct children start with the version's tier and are three characters longer,
				// so tier "001" matches six-character tiers starting with "001". An unknown
				// versionId returns an empty list.
				for (String[] r : rows(conn, "select pk_id, name, tier from " + db
						+ ".testplan where project_id = ? and tier like ? and length(tier) = ? order by tier", projectId, tier + "%", tier.length() + 3)) {
					list.add(plan(r));
				}
				return list;
			}
		});
	}

	/** 计划 (json.planId) 的测试周期 (plan_cycle), 以 TestPlan 的 pkId, planName 返回 */
	public List<TestPlan> queryCycleByPlanId(final JSONObject json) throws SQLException {
		return execute(new Work<List<TestPlan>>() {
			public List<TestPlan> run(Session session, Connection conn) throws SQLException {
				int projectId = json.getInt("projectId");
				List<TestPlan> list = new ArrayList<TestPlan>();
				// The constant empty third column fills tier, so cycles come back with an empty
				// tier.
				for (String[] r : rows(conn, "select pk_id, name, '' from " + setDatabase(projectId) + ".plan_cycle where plan_id = ? order by pk_id",
						json.getInt("planId"))) {
					list.add(plan(r));
				}
				return list;
			}
		});
	}

	/** 批处理: json.bugIds 中的缺陷处理人改为 json.handlerId */
	public void updateHandPerson(final JSONObject json) throws SQLException {
		execute(new Work<Void>() {
			public Void run(Session session, Connection conn) throws SQLException {
				int projectId = json.getInt("projectId");
				// The ids pass through numbers, so with none left the statement reads in (-1).
				// Every listed bug gets the same handler and update time.
				update(conn, "update " + setDatabase(projectId) + ".bug_table set handler_id = ?, last_updated = ? where id in ("
						+ numbers(json.getJSONArray("bugIds").join(",")) + ")", json.getInt("handlerId"), StringUtil.getNow());
				return null;
			}
		});
	}

	/**
	 * 追加缺陷说明: 内容接在 bug_text_table.additional_information 后, 带用户与时间。
	 * 缺陷在追加者 (userId) 的当前项目 (user_table.current_project_id) 的库中。
	 */
	public void addBugDescription(final Integer bugId, final String content, final Integer userId) throws SQLException {
		execute(new Work<Void>() {
			public Void run(Session session, Connection conn) throws SQLException {
				// The database comes from the user's current project, not from a parameter. A
				// missing user or a missing bug text row throws SQLException.
				List<String[]> u = rows(conn, "select username, current_project_id from user_table where id = ?", userId);
				if (u.isEmpty()) {
					throw new SQLException("user not found: " + userId);
				}
				String db = setDatabase(toInt(u.get(0)[1]));
				List<String[]> t = rows(conn, "select t.id, t.additional_information from " + db + ".bug_text_table t inner join " + db
						+ ".bug_table b on t.id = b.bug_text_id where b.id = ?", bugId);
				if (t.isEmpty()) {
					throw new SQLException("bug not found: " + bugId);
				}
				String old = t.get(0)[1] == null ? "" : t.get(0)[1];
				// With old text "A", user u and time T the result is "A", a newline, then "[u T]
				// content"; when the old text is empty the newline is left out.
				String text = old + (old.length() > 0 ? "\n" : "") + "[" + u.get(0)[0] + " " + StringUtil.getNow1() + "] " + content;
				update(conn, "update " + db + ".bug_text_table set additional_information = ? where id = ?", text, toInt(t.get(0)[0]));
				return null;
			}
		});
	}

	/** 项目的缺陷自定义属性: 字段名 -> 值列号 */
	public Map<String, Integer> queryBugAttribute(final Integer projectId) throws SQLException {
		return execute(new Work<Map<String, Integer>>() {
			public Map<String, Integer> run(Session session, Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				Map<String, Integer> map = new LinkedHashMap<String, Integer>();
				for (String[] r : rows(conn, "select f.name, p.column_seq from " + db + ".custom_field_table f inner join " + db
						+ ".custom_field_project_table p on f.id = p.field_id where p.project_id = ? order by p.sequence", projectId)) {
					// The map keeps sequence order; a repeated field name keeps its first position
					// but takes the later column number.
					map.put(r[0], toInt(r[1]));
				}
				return map;
			}
		});
	}
}
