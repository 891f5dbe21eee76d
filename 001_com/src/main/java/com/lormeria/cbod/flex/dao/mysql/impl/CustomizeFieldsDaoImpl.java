/*
 * Stores the definitions of custom defect fields and their project links in a project's database,
 * and counts defects by field values, dates and categories. Public methods run their SQL inside
 * execute, which opens a Hibernate session and closes it afterwards; methods that write several
 * statements that must stand or fall together go through executeTx. A field's values are kept in
 * column value<N> of custom_field_value_table, where N is the column_seq stored with the field's
 * project link; columnSeq looks that number up and relate hands out the first free one between 1
 * and 50. Column names supplied by callers pass through column before they are spliced into SQL;
 * statement values are bound as parameters. Results come back as Fields beans, string rows or
 * json-lib objects.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.FormBean.Fields;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 缺陷自定义字段 (项目库的 custom_field_table 字段定义, custom_field_project_table 字段与项目及
 * 值列号 column_seq 的关系, custom_field_value_table 每个缺陷一行 value1..value50) 以及按字段的缺陷统计。
 * 服务层传入的 Integer 均为项目ID。
 */
public class CustomizeFieldsDaoImpl extends UserInfoDAO implements ICustomizeFieldsDao {

	/**
	 * The column order must match the indexes read by toFields: f.id is r[0], and so on up to
	 * f.role at r[20].
	 */
	private static final String FIELD_COLS = "f.id, f.name, f.type, f.possible_values, f.default_value, f.valid_regexp,"
			+ " f.access_level_r, f.access_level_rw, f.length_min, f.length_max, f.advanced, f.require_report,"
			+ " f.require_update, f.display_report, f.display_update, f.require_resolved, f.display_resolved,"
			+ " f.display_closed, f.require_closed, f.visible_type, f.role";

	/** 缺陷内置字段: 下拉列表名 (tx_pklistmemo.plname) 与 bug_table 列 */
	private static final String[][] BUG_FIELDS = { { "bug_table_severity", "severity" }, { "bug_table_priority", "priority" },
			{ "bug_table_reproducibility", "reproducibility" }, { "bug_table_status", "status" } };

	/**
	 * The unit of work that execute and executeTx run on one connection.
	 */
	private interface Work<T> {
		T run(Connection conn) throws SQLException;
	}

	/** 打开会话取连接执行, 最后关闭 */
	private <T> T execute(Work<T> work) throws SQLException {
		// This method adds no transaction handling: statements run in the connection's current
		// autocommit mode, and the session is closed even when work throws.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			return work.run(conn);
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/** 在一个事务中执行 */
	private void executeTx(final Work<Void> work) throws SQLException {
		// Autocommit is turned off on the same connection that execute opened. Commit happens only
		// after work finishes, and an SQLException rolls back before it is rethrown.
		execute(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				conn.setAutoCommit(false);
				try {
					work.run(conn);
					conn.commit();
				} catch (SQLException e) {
					conn.rollback();
					throw e;
				}
				return null;
			}
		});
	}

	/**
	 * Values are bound with setObject from index 1 in order; the caller must close the statement
	 * it gets back.
	 */
	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static int update(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(conn, sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** 查询为行列表, 每行按列序的字符串数组 */
	private static List<String[]> rows(Connection conn, String sql, Object... params) throws SQLException {
		// Every value is read with getString, so numbers come back as text and are turned back
		// into numbers with toInt.
		PreparedStatement ps = prepare(conn, sql, params);
		ResultSet rs = null;
		List<String[]> list = new ArrayList<String[]>();
		try {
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

	private static int toInt(String s) {
		// Null or blank gives 0 and surrounding spaces are trimmed, so " 12 " gives 12; other
		// non-numeric text throws NumberFormatException.
		return s == null || "".equals(s.trim()) ? 0 : Integer.parseInt(s.trim());
	}

	/** 只允许列名字符, 防止拼入 SQL 的列名带入其它内容 */
	private static String column(String name) throws SQLException {
		// For example, "severity" passes, while "status desc" or "a.b" throws SQLException before
		// any SQL runs.
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new SQLException("invalid column: " + name);
		}
		return name;
	}

	/**
	 * Reads the row by position in FIELD_COLS order; the numeric columns go through toInt, so NULL
	 * becomes 0.
	 */
	private static Fields toFields(String[] r) {
		Fields f = new Fields();
		f.setId(toInt(r[0]));
		f.setName(r[1]);
		f.setType(r[2]);
		f.setPossible_values(r[3]);
		f.setDefault_value(r[4]);
		f.setValidator_regexp(r[5]);
		f.setAccess_level_r(toInt(r[6]));
		f.setAccess_level_rw(toInt(r[7]));
		f.setLength_min(toInt(r[8]));
		f.setLength_max(toInt(r[9]));
		f.setAdvanced(toInt(r[10]));
		f.setRequire_report(toInt(r[11]));
		f.setRequire_update(toInt(r[12]));
		f.setDisplay_report(toInt(r[13]));
		f.setDisplay_update(toInt(r[14]));
		f.setRequire_resolved(toInt(r[15]));
		f.setDisplay_resolved(toInt(r[16]));
		f.setDisplay_closed(toInt(r[17]));
		f.setRequire_closed(toInt(r[18]));
		f.setVisible_type(toInt(r[19]));
		f.setRole(toInt(r[20]));
		return f;
	}

	private static List<Fields> toFieldList(List<String[]> rows) {
		List<Fields> list = new ArrayList<Fields>();
		for (String[] r : rows) {
			list.add(toFields(r));
		}
		return list;
	}

	/** 从 JSON 参数取字段ID: fieldId 或 id */
	private static int fieldId(Object param) {
		// Any other object is converted with JSONObject.fromObject; fieldId wins over id when both
		// keys are present, and a missing id throws a JSONException.
		JSONObject json = param instanceof JSONObject ? (JSONObject) param : JSONObject.fromObject(param);
		return json.has("fieldId") ? json.getInt("fieldId") : json.getInt("id");
	}

	/** 项目中字段的值列号 (custom_field_project_table.column_seq), 未关联时为 0 */
	private int columnSeq(Connection conn, int projectId, int fieldId) throws SQLException {
		// Only the first row is used, so duplicate links for one field and project resolve to
		// whichever row the database returns first.
		List<String[]> r = rows(conn, "select column_seq from " + setDatabase(projectId)
				+ ".custom_field_project_table where project_id = ? and field_id = ?", projectId, fieldId);
		return r.isEmpty() ? 0 : toInt(r.get(0)[0]);
	}

	public List<Fields> getAllFields(final Integer projectID) throws SQLException {
		return execute(new Work<List<Fields>>() {
			public List<Fields> run(Connection conn) throws SQLException {
				// Returns every field defined in the project's database, whether or not it is
				// linked to the project.
				return toFieldList(rows(conn, "select " + FIELD_COLS + " from " + setDatabase(projectID) + ".custom_field_table f order by f.id"));
			}
		});
	}

	/**
	 * 项目关联的字段, 按 sequence 排序; visible_type 为 0 的对所有角色可见, 否则只对 role 相同的角色可见。
	 */
	public List<Fields> getFieldsByProjectId(final int projectId, final int role) throws SQLException {
		return execute(new Work<List<Fields>>() {
			public List<Fields> run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				return toFieldList(rows(conn, "select " + FIELD_COLS + " from " + db + ".custom_field_table f inner join " + db
						+ ".custom_field_project_table p on f.id = p.field_id where p.project_id = ?"
						+ " and (f.visible_type = 0 or f.role = ?) order by p.sequence", projectId, role));
			}
		});
	}

	/** 新建字段并关联到项目, 返回字段ID */
	public int addFields(final Fields field, final Integer projectId) throws SQLException {
		// The one-element array carries the new ID out of the anonymous class. Insert and link
		// share a transaction, so when all 50 columns are taken the inserted field is rolled back
		// as well.
		final int[] id = new int[1];
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				id[0] = insertField(conn, field, projectId);
				relate(conn, projectId, id[0]);
				return null;
			}
		});
		return id[0];
	}

	private int insertField(Connection conn, Fields field, int projectId) throws SQLException {
		// The 20 placeholders match the 20 values bound by setField, in the same order.
		PreparedStatement ps = conn.prepareStatement("insert into " + setDatabase(projectId)
				+ ".custom_field_table (name, type, possible_values, default_value, valid_regexp, access_level_r,"
				+ " access_level_rw, length_min, length_max, advanced, require_report, require_update, display_report,"
				+ " display_update, require_resolved, display_resolved, display_closed, require_closed, visible_type, role)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
		ResultSet rs = null;
		try {
			setField(ps, field);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	private static void setField(PreparedStatement ps, Fields f) throws SQLException {
		int i = 1;
		// Only possible_values, default_value and the regexp are replaced by "" when null; name
		// and type are bound as given.
		ps.setString(i++, f.getName());
		ps.setString(i++, f.getType());
		ps.setString(i++, f.getPossible_values() == null ? "" : f.getPossible_values());
		ps.setString(i++, f.getDefault_value() == null ? "" : f.getDefault_value());
		ps.setString(i++, f.getValidator_regexp() == null ? "" : f.getValidator_regexp());
		ps.setInt(i++, f.getAccess_level_r());
		ps.setInt(i++, f.getAccess_level_rw());
		ps.setInt(i++, f.getLength_min());
		ps.setInt(i++, f.getLength_max());
		ps.setInt(i++, f.getAdvanced());
		ps.setInt(i++, f.getRequire_report());
		ps.setInt(i++, f.getRequire_update());
		ps.setInt(i++, f.getDisplay_report());
		ps.setInt(i++, f.getDisplay_update());
		ps.setInt(i++, f.getRequire_resolved());
		ps.setInt(i++, f.getDisplay_resolved());
		ps.setInt(i++, f.getDisplay_closed());
		ps.setInt(i++, f.getRequire_closed());
		ps.setInt(i++, f.getVisible_type());
		ps.setInt(i++, f.getRole());
	}

	/** 关联字段到项目: 取下一个空闲的值列号 (1..50) 与排序号 */
	private void relate(Connection conn, int projectId, int fieldId) throws SQLException {
		String db = setDatabase(projectId);
		// A field that is already linked is left alone, so calling this again creates no second
		// link.
		if (columnSeq(conn, projectId, fieldId) > 0) {
			return;
		}
		List<String[]> used = rows(conn, "select column_seq from " + db + ".custom_field_project_table where project_id = ?", projectId);
		boolean[] taken = new boolean[51];
		for (String[] r : used) {
			int seq = toInt(r[0]);
			if (seq > 0 && seq <= 50) {
				taken[seq] = true;
			}
		}
		// The lowest free number is taken. For example, used columns 1, 2 and 4 give column_seq 3,
		// and sequence becomes 4, the count of existing links plus one.
		int seq = 1;
		while (seq <= 50 && taken[seq]) {
			seq++;
		}
		if (seq > 50) {
			throw new SQLException("custom field columns are full (50)");
		}
		update(conn, "insert into " + db + ".custom_field_project_table (field_id, project_id, sequence, column_seq) values (?,?,?,?)",
				fieldId, projectId, used.size() + 1, seq);
	}

	/**
	 * 拷贝字段: 页面 (CustomizeFieldsAction.addFieldsArr) 传 currentProjectId 与 tageterProjectId,
	 * 把所选项目 (tageterProjectId) 的字段复制到当前项目并关联; 当前项目已有同名字段的跳过。
	 */
	public void addFieldsArr(final JSONObject json, final Integer projectId) throws SQLException {
		// The source fields are read with their own connection before the transaction starts, so
		// they are not part of the copy's transaction.
		final List<Fields> from = getAllFields(json.getInt("tageterProjectId"));
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				for (Fields f : from) {
					// The name check covers every field defined in the current project's database,
					// linked or not; a field found here is neither copied nor linked.
					if (rows(conn, "select id from " + setDatabase(projectId) + ".custom_field_table where name = ?", f.getName()).isEmpty()) {
						relate(conn, projectId, insertField(conn, f, projectId));
					}
				}
				return null;
			}
		});
	}

	public void upFields(final Fields field, final Integer projectId) throws SQLException {
		execute(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				// Only these eight columns change; possible_values, the access levels and the
				// display and require flags stay as stored.
				update(conn, "update " + setDatabase(projectId) + ".custom_field_table set name = ?, type = ?, default_value = ?,"
						+ " valid_regexp = ?, length_min = ?, length_max = ?, visible_type = ?, role = ? where id = ?", field.getName(),
						field.getType(), field.getDefault_value(), field.getValidator_regexp(), field.getLength_min(),
						field.getLength_max(), field.getVisible_type(), field.getRole(), field.getId());
				return null;
			}
		});
	}

	/** 删除字段 (参数带 id 或 fieldId), 连同其项目关系 */
	public void delFields(Object fields, final Integer projectId) throws SQLException {
		final int id = fieldId(fields);
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				// The links are removed first and only by field_id, so the field's links to every
				// project in this database are dropped before the field row is deleted.
				update(conn, "delete from " + db + ".custom_field_project_table where field_id = ?", id);
				update(conn, "delete from " + db + ".custom_field_table where id = ?", id);
				return null;
			}
		});
	}

	public boolean isRelatedProject(Object field, final Integer projectId) throws SQLException {
		final int id = fieldId(field);
		return execute(new Work<Boolean>() {
			public Boolean run(Connection conn) throws SQLException {
				// True when the field has a value column in the project, that is when a link row
				// exists with column_seq above 0.
				return columnSeq(conn, projectId, id) > 0;
			}
		});
	}

	/** 所有项目: 每项 id, name */
	public List<Map<String, String>> getAllProject() throws SQLException {
		return execute(new Work<List<Map<String, String>>>() {
			public List<Map<String, String>> run(Connection conn) throws SQLException {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// project_table is not prefixed with a project database, so it is read from the
				// connection's default database.
				for (String[] r : rows(conn, "select id, name from project_table order by id")) {
					Map<String, String> m = new HashMap<String, String>();
					m.put("id", r[0]);
					m.put("name", r[1]);
					list.add(m);
				}
				return list;
			}
		});
	}

	/** 把字段 (参数带 fieldId 或 id) 关联到项目 */
	public void relatedProject(Object fields, final Integer projectId) throws SQLException {
		final int id = fieldId(fields);
		execute(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				// Not wrapped in a transaction; relate's check and insert run as separate
				// statements.
				relate(conn, projectId, id);
				return null;
			}
		});
	}

	/** 取消字段与项目的关联, 并清空该字段在项目缺陷中的值 */
	public void delRelatedProject(Object field, final Integer projectId) throws SQLException {
		final int id = fieldId(field);
		executeTx(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				int seq = columnSeq(conn, projectId, id);
				// The column must be cleared before the link is deleted, because the column number
				// is known only from the link. Clearing it also keeps old values out of a field
				// that relate later gives the same column.
				if (seq > 0) {
					update(conn, "update " + db + ".custom_field_value_table set value" + seq + " = null where project_id = ?", projectId);
				}
				update(conn, "delete from " + db + ".custom_field_project_table where field_id = ? and project_id = ?", id, projectId);
				return null;
			}
		});
	}

	/**
	 * 字段的可选值: 每行 [值, 该值的缺陷数]; sortType 为 "desc" 时按缺陷数降序, 否则按值排序。
	 */
	public List<String[]> getFieldById(final Integer fieldId, final String projectId, final String sortType) throws SQLException {
		return execute(new Work<List<String[]>>() {
			public List<String[]> run(Connection conn) throws SQLException {
				// projectId arrives as text and is parsed here; text that is not a number throws
				// NumberFormatException.
				int pid = Integer.parseInt(projectId);
				int seq = columnSeq(conn, pid, fieldId);
				if (seq == 0) {
					return new ArrayList<String[]>();
				}
				// Only a number read from the link table goes into the column name, e.g.
				// column_seq 7 gives value7.
				String col = "value" + seq;
				return rows(conn, "select " + col + ", count(*) from " + setDatabase(pid) + ".custom_field_value_table where project_id = ?"
						+ " and " + col + " is not null group by " + col + " order by " + ("desc".equalsIgnoreCase(sortType) ? "2 desc" : "1"), pid);
			}
		});
	}

	/**
	 * 缺陷 (json.bugId) 的自定义字段及值: fieldArr 每项 fieldId, fieldName, fieldType, fieldValue, fieldCol。
	 */
	public JSONObject getFieldAndValue(final JSONObject json, final Integer projectId) throws SQLException {
		JSONArray fields = getBugFieldAll(projectId);
		final int bugId = json.getInt("bugId");
		List<String[]> values = execute(new Work<List<String[]>>() {
			public List<String[]> run(Connection conn) throws SQLException {
				return rows(conn, "select * from " + setDatabase(projectId) + ".custom_field_value_table where bug_id = ?", bugId);
			}
		});
		for (int i = 0; i < fields.size(); i++) {
			JSONObject f = fields.getJSONObject(i);
			int seq = f.getInt("fieldCol");
			// 行的列依次为 bug_id, project_id, value1..value50
			f.put("fieldValue", values.isEmpty() || seq < 1 ? "" : values.get(0)[seq + 1] == null ? "" : values.get(0)[seq + 1]);
		}
		JSONObject result = new JSONObject();
		result.put("bugId", bugId);
		result.put("fieldArr", fields);
		return result;
	}

	/**
	 * 项目关联的全部字段: fieldId, fieldName, fieldType, fieldValue (可选值, 无则默认值), fieldCol (值列号)。
	 */
	public JSONArray getBugFieldAll(final Integer projectId) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				JSONArray arr = new JSONArray();
				for (String[] r : rows(conn, "select f.id, f.name, f.type, f.possible_values, f.default_value, p.column_seq from " + db
						+ ".custom_field_table f inner join " + db + ".custom_field_project_table p on f.id = p.field_id"
						+ " where p.project_id = ? order by p.sequence", projectId)) {
					JSONObject o = new JSONObject();
					o.put("fieldId", toInt(r[0]));
					o.put("fieldName", r[1]);
					o.put("fieldType", r[2]);
					// possible_values is used when it is non-empty, otherwise default_value,
					// otherwise "".
					o.put("fieldValue", r[3] != null && !"".equals(r[3]) ? r[3] : (r[4] == null ? "" : r[4]));
					o.put("fieldCol", toInt(r[5]));
					arr.add(o);
				}
				return arr;
			}
		});
	}

	/** 有可选值 (下拉框) 的字段, 结构同 getBugFieldAll */
	public JSONArray getComboBoxField(Integer projectId) throws SQLException {
		JSONArray all = getBugFieldAll(projectId);
		JSONArray arr = new JSONArray();
		for (int i = 0; i < all.size(); i++) {
			JSONObject f = all.getJSONObject(i);
			// Only fields whose fieldValue contains '|' are kept, so "High|Low" qualifies while a
			// single value "High" does not.
			if (f.getString("fieldValue").indexOf('|') >= 0) {
				arr.add(f);
			}
		}
		return arr;
	}

	/** 按字段 (json.fieldId) 的值统计缺陷: 每项 name (值), count */
	public JSONArray getFieldReportData(JSONObject json, Integer projectId) throws SQLException {
		JSONArray arr = new JSONArray();
		// An empty sortType makes getFieldById sort by value; an unlinked field yields an empty
		// array.
		for (String[] r : getFieldById(json.getInt("fieldId"), String.valueOf(projectId), "")) {
			JSONObject o = new JSONObject();
			o.put("name", r[0]);
			o.put("count", toInt(r[1]));
			arr.add(o);
		}
		return arr;
	}

	/** 按字段 (json.fieldId) 的值与缺陷分类统计: 每项 name (值), category (分类ID), count */
	public JSONArray getFieldReportDataByCategory(final JSONObject json, final Integer projectId) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				JSONArray arr = new JSONArray();
				int seq = columnSeq(conn, projectId, json.getInt("fieldId"));
				if (seq == 0) {
					return arr;
				}
				String db = setDatabase(projectId);
				String col = "v.value" + seq;
				// Rows come back ordered by value and then by category ID; each row is one
				// value-and-category pair with its defect count.
				for (String[] r : rows(conn, "select " + col + ", b.category_id, count(*) from " + db + ".custom_field_value_table v inner join "
						+ db + ".bug_table b on v.bug_id = b.id where v.project_id = ? and " + col + " is not null group by " + col
						+ ", b.category_id order by 1, 2", projectId)) {
					JSONObject o = new JSONObject();
					o.put("name", r[0]);
					o.put("category", toInt(r[1]));
					o.put("count", toInt(r[2]));
					arr.add(o);
				}
				return arr;
			}
		});
	}

	/**
	 * 提交时间不早于 time (空为不限) 的缺陷, 按各 bug_table 列 (fieldName) 的值计数: 每项 field, value, count。
	 */
	public JSONArray getBugFieldReportData(final Integer projectId, final String time, final List<String> fieldName) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				JSONArray arr = new JSONArray();
				// A time that is null or blank leaves out the date filter, and the bound value is
				// trimmed.
				boolean byTime = time != null && !"".equals(time.trim());
				for (String name : fieldName) {
					// One query runs per name in the given order; an invalid name throws
					// SQLException and no result is returned.
					String col = column(name);
					String sql = "select " + col + ", count(*) from " + setDatabase(projectId) + ".bug_table where project_id = ?"
							+ (byTime ? " and date_submitted >= ?" : "") + " group by " + col + " order by 1";
					List<String[]> rs = byTime ? rows(conn, sql, projectId, time.trim()) : rows(conn, sql, projectId);
					for (String[] r : rs) {
						JSONObject o = new JSONObject();
						o.put("field", name);
						o.put("value", r[0]);
						o.put("count", toInt(r[1]));
						arr.add(o);
					}
				}
				return arr;
			}
		});
	}

	/**
	 * 按分类交叉统计: fieldName 每项 [bug_table 列, 显示名], category 每项 [分类ID, 分类名], oneTemp 为要统计的列值
	 * (空为全部)。返回 {显示名: [{category, value, count}...]}。
	 */
	public JSONObject getBugFieldReportData(final Integer projectId, final List<String[]> fieldName, final List<String[]> category,
			final List<String> oneTemp) throws SQLException {
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				JSONObject result = new JSONObject();
				for (String[] f : fieldName) {
					String col = column(f[0]);
					JSONArray arr = new JSONArray();
					for (String[] c : category) {
						// One query runs for every pair of field and category, so three fields
						// with four categories make twelve queries.
						for (String[] r : rows(conn, "select " + col + ", count(*) from " + setDatabase(projectId)
								+ ".bug_table where project_id = ? and category_id = ? group by " + col + " order by 1", projectId, toInt(c[0]))) {
							// The oneTemp filter is applied in Java to the grouped values; a null
							// or empty list keeps every value.
							if (oneTemp != null && !oneTemp.isEmpty() && !oneTemp.contains(r[0])) {
								continue;
							}
							JSONObject o = new JSONObject();
							o.put("category", c[1]);
							o.put("value", r[0]);
							o.put("count", toInt(r[1]));
							arr.add(o);
						}
					}
					// The result key is the display name, or the column name when none is given;
					// two entries with the same key leave only the last one's data.
					result.put(f.length > 1 ? f[1] : f[0], arr);
				}
				return result;
			}
		});
	}

	/**
	 * 各时间段 (list 每项 [开始, 结束]) 内提交且状态在 state 中 (空为不限) 的缺陷数: 每项 start, end, count。
	 */
	public JSONArray getBugTimeReportData(final Integer projectId, final List<String[]> list, final List<String> state) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				JSONArray arr = new JSONArray();
				StringBuilder in = new StringBuilder();
				if (state != null && !state.isEmpty()) {
					in.append(" and status in (");
					for (int i = 0; i < state.size(); i++) {
						// Each status is parsed as an int before it goes into the SQL text, so
						// anything that is not a number throws NumberFormatException.
						in.append(i == 0 ? "" : ",").append(Integer.parseInt(state.get(i).trim()));
					}
					in.append(")");
				}
				for (String[] range : list) {
					// Both range ends are inclusive. count(*) always returns one row, so r.get(0)
					// is always present.
					List<String[]> r = rows(conn, "select count(*) from " + setDatabase(projectId) + ".bug_table where project_id = ?"
							+ " and date_submitted >= ? and date_submitted <= ?" + in, projectId, range[0], range[1]);
					JSONObject o = new JSONObject();
					o.put("start", range[0]);
					o.put("end", range[1]);
					o.put("count", toInt(r.get(0)[0]));
					arr.add(o);
				}
				return arr;
			}
		});
	}

	/** 项目成员: 用户名 -> 用户ID */
	public Map<String, Integer> getUserName(final int projectId) throws SQLException {
		return execute(new Work<Map<String, Integer>>() {
			public Map<String, Integer> run(Connection conn) throws SQLException {
				Map<String, Integer> map = new HashMap<String, Integer>();
				for (String[] r : rows(conn, "select u.username, u.id from user_table u inner join project_user_list_table p"
						+ " on u.id = p.user_id where p.project_id = ? and u.enabled = 1", projectId)) {
					// Only enabled users are listed; if two rows share a username, the last one
					// read wins.
					map.put(r[0], toInt(r[1]));
				}
				return map;
			}
		});
	}

	/**
	 * 缺陷内置的下拉字段 (严重程度, 优先级, 重现性, 状态): 每项 name (显示名), type ("list"), value (项目的可选值,
	 * 以 | 分隔), column_name (bug_table 列)。temp 为语言。
	 */
	public JSONArray getBugDField(final int projectId, final String temp) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				JSONArray arr = new JSONArray();
				for (String[] f : BUG_FIELDS) {
					StringBuilder values = new StringBuilder();
					// The project's options for the list are joined with '|' in tx_index order,
					// e.g. options a, b, c give "a|b|c"; a list with no options gives "".
					for (String[] r : rows(conn, "select tx_desc from " + setDatabase(projectId) + ".tx_pklistmemo where plname = ? order by tx_index",
							f[0])) {
						values.append(values.length() == 0 ? "" : "|").append(r[0]);
					}
					JSONObject o = new JSONObject();
					// The list name also serves as the TCLang key, looked up in the language given
					// by temp.
					o.put("name", TCLang.getString(f[0], temp));
					o.put("type", "list");
					o.put("value", values.toString());
					o.put("column_name", f[1]);
					arr.add(o);
				}
				return arr;
			}
		});
	}

	/**
	 * 系列报表 (按字段分组): json 带 projectId 与 group_field (bug_table 列); 统计 [start, end] 内提交的缺陷。
	 * type 为 1 时只统计 peosonJsonArr 中的处理人 (每项 id)。hashMap 为列值 -> 显示名。结果追加到 jsonArr
	 * (每项 name, count) 并返回。
	 */
	public JSONArray getNewBugReprotData(final int type, final JSONObject json, final String startDateTemp, final String endDateTemp,
			final JSONArray peosonJsonArr, final JSONArray jsonArr, final Map<String, String> hashMap) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				int projectId = json.getInt("projectId");
				// group_field is checked by column before it goes into the SQL, so a bad name
				// fails before any query.
				String col = column(json.getString("group_field"));
				StringBuilder sql = new StringBuilder("select ").append(col).append(", count(*) from ").append(setDatabase(projectId))
						.append(".bug_table where project_id = ? and date_submitted >= ? and date_submitted <= ?");
				if (type == 1 && peosonJsonArr != null && !peosonJsonArr.isEmpty()) {
					sql.append(" and handler_id in (");
					for (int i = 0; i < peosonJsonArr.size(); i++) {
						// Handler IDs come from getInt, so only numbers reach the SQL text; when
						// type is not 1, or the array is null or empty, handlers are not filtered.
						sql.append(i == 0 ? "" : ",").append(peosonJsonArr.getJSONObject(i).getInt("id"));
					}
					sql.append(")");
				}
				sql.append(" group by ").append(col).append(" order by 1");
				for (String[] r : rows(conn, sql.toString(), projectId, startDateTemp, endDateTemp)) {
					JSONObject o = new JSONObject();
					// Raw values found in hashMap are replaced by their display name; other
					// values, including NULL, are passed through as they are.
					o.put("name", hashMap != null && hashMap.containsKey(r[0]) ? hashMap.get(r[0]) : r[0]);
					o.put("count", toInt(r[1]));
					// Results are appended to the caller's array, which is also the return value,
					// so entries from earlier calls stay in front.
					jsonArr.add(o);
				}
				return jsonArr;
			}
		});
	}

	/**
	 * 按 temp.group_field (bug_table 列) 统计项目在 [starDate, endDateTemp] 内提交的缺陷: 每项 name, count。
	 */
	public JSONArray getNewBugReprotData(String starDate, String endDateTemp, int projectId, JSONObject temp, Map<String, String> hm)
			throws SQLException {
		// The copy keeps the caller's object unchanged when projectId is added; type 0 turns off
		// the handler filter.
		JSONObject json = JSONObject.fromObject(temp);
		json.put("projectId", projectId);
		return getNewBugReprotData(0, json, starDate, endDateTemp, null, new JSONArray(), hm);
	}

	/**
	 * 时间系列: listTemp 每项带 projectId, startDate, endDate (可带 status), 返回每项 startDate, endDate, count。
	 */
	public JSONArray getNewTimeBugReprotData(final List<Map<String, String>> listTemp) throws SQLException {
		return execute(new Work<JSONArray>() {
			public JSONArray run(Connection conn) throws SQLException {
				JSONArray arr = new JSONArray();
				for (Map<String, String> m : listTemp) {
					int projectId = Integer.parseInt(m.get("projectId"));
					// status is optional per entry; when present, Integer.valueOf parses it, and
					// text that is not a number throws NumberFormatException.
					boolean byStatus = m.get("status") != null && !"".equals(m.get("status"));
					String sql = "select count(*) from " + setDatabase(projectId) + ".bug_table where project_id = ?"
							+ " and date_submitted >= ? and date_submitted <= ?" + (byStatus ? " and status = ?" : "");
					List<String[]> r = byStatus ? rows(conn, sql, projectId, m.get("startDate"), m.get("endDate"), Integer.valueOf(m
							.get("status"))) : rows(conn, sql, projectId, m.get("startDate"), m.get("endDate"));
					JSONObject o = new JSONObject();
					o.put("startDate", m.get("startDate"));
					o.put("endDate", m.get("endDate"));
					o.put("count", toInt(r.get(0)[0]));
					arr.add(o);
				}
				return arr;
			}
		});
	}

	/**
	 * 按天统计 [startDate, endDate] 内提交的缺陷, 每天一项 {date, count} 追加到 odlList。
	 */
	public void getTimeBugReprotData(final int projectId, final List<Map<String, Object>> odlList, final String startDate,
			final String endDate) throws Exception {
		execute(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				for (String[] r : rows(conn, "select date_submitted from " + setDatabase(projectId) + ".bug_table where project_id = ?"
						+ " and date_submitted >= ? and date_submitted <= ? order by date_submitted", projectId, startDate, endDate)) {
					// The day is the first ten characters of the timestamp text; a NULL submit
					// time counts under the empty string.
					String day = r[0] == null ? "" : r[0].substring(0, Math.min(10, r[0].length()));
					Map<String, Object> last = odlList.isEmpty() ? null : odlList.get(odlList.size() - 1);
					// Rows come sorted by submit time, so equal days are adjacent; three rows on
					// day D1 and one on D2 give {D1, 3} then {D2, 1}. A run continues the list's
					// existing last entry when that entry has the same date.
					if (last != null && day.equals(last.get("date"))) {
						last.put("count", (Integer) last.get("count") + 1);
					} else {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("date", day);
						m.put("count", 1);
						odlList.add(m);
					}
				}
				return null;
			}
		});
	}

	/** 把缺陷 bugId 的自定义字段值放入各字段的 default_value */
	public void getBugCustomValue(final List<Fields> fieldList, final int bugId, final int projectId) throws SQLException {
		execute(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				List<String[]> values = rows(conn, "select * from " + setDatabase(projectId) + ".custom_field_value_table where bug_id = ?", bugId);
				for (Fields f : fieldList) {
					// One columnSeq query runs per field; an unlinked field, a missing value row
					// or a NULL value sets default_value to "".
					int seq = columnSeq(conn, projectId, f.getId());
					f.setDefault_value(values.isEmpty() || seq < 1 || values.get(0)[seq + 1] == null ? "" : values.get(0)[seq + 1]);
				}
				return null;
			}
		});
	}

	/**
	 * 时间系列数据: 按天统计 [startDate, endDate] 内提交的缺陷中 moduleValue 列 (bug_table) 的值在 libraryValue
	 * 中的数目; 结果以 "日期|值|数目" 追加到 libraryValue 之后。
	 */
	public void getTimeSeriesReprotData(final int projectId, final String startDate, final String endDate, final String moduleValue,
			final List<String> libraryValue) throws Exception {
		execute(new Work<Void>() {
			public Void run(Connection conn) throws SQLException {
				String col = column(moduleValue);
				// The filter is copied before rows are appended, so the "day|value|count" strings
				// added below are never treated as filter values; an empty list keeps every value.
				List<String> values = new ArrayList<String>(libraryValue);
				// The day is the first ten characters of the timestamp cast to text, and rows are
				// grouped by day and column value, then sorted by day.
				for (String[] r : rows(conn, "select substr(cast(date_submitted as char(19)), 1, 10), " + col + ", count(*) from "
						+ setDatabase(projectId) + ".bug_table where project_id = ? and date_submitted >= ? and date_submitted <= ?"
						+ " group by substr(cast(date_submitted as char(19)), 1, 10), " + col + " order by 1", projectId, startDate, endDate)) {
					if (values.isEmpty() || values.contains(r[1])) {
						libraryValue.add(r[0] + "|" + r[1] + "|" + r[2]);
					}
				}
				return null;
			}
		});
	}
}
