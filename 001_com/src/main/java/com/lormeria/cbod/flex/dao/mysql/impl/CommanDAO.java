/*
 * Shared JDBC helpers for the DAOs in this package, plus two component queries: the mapping of a
 * component row to a ComponentBean and the loading of a component's constraint parameters. The
 * helpers without a Connection argument open their own connection through execute and run in one
 * transaction that commits or rolls back. The overloads that take a Connection join the caller's
 * connection and leave commit and close to the caller. Each query is a prepared statement with
 * positional parameters bound by setParams, and each row is turned into a value by a RowMapper
 * such as INT, STR, JSON or ROW.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 公共数据访问基类：组件约束、删除记录，以及各 DAO 共用的 JDBC 执行方法。
 */
public class CommanDAO extends UserInfoDAO {

	/** 结果集一行到对象的映射 */
	public interface RowMapper<T> {
		T map(ResultSet rset) throws SQLException;
	}

	/** 在同一连接（事务）中执行的一组操作 */
	public interface Work<T> {
		T run(Connection conn) throws SQLException;
	}

	/**
	 * 根据查询结果，封装ComponentBean object
	 */
	public static ComponentBean getComponentBean(ResultSet rset) throws SQLException {
		// Columns are read by name, so the query must select all fifteen of these columns; under
		// JDBC, getInt turns SQL NULL into 0.
		ComponentBean cb = new ComponentBean();
		cb.setPkId(rset.getInt("pk_id"));
		cb.setProjectId(rset.getInt("project_id"));
		cb.setRunnerId(rset.getInt("runnerid"));
		cb.setGroupName(rset.getString("groupname"));
		cb.setName(rset.getString("modulename"));
		cb.setDescription(rset.getString("description"));
		cb.setScriptName(rset.getString("scriptname"));
		cb.setDataName(rset.getString("dataname"));
		cb.setVersion(rset.getString("version"));
		cb.setCreateDate(rset.getString("created_date"));
		cb.setCreateUser(rset.getString("created_user"));
		cb.setParentId(rset.getInt("parent_id"));
		cb.setLevel(rset.getInt("level"));
		cb.setType(rset.getInt("type"));
		cb.setTier(rset.getString("tier"));
		return cb;
	}

	/**
	 * 获取模块的约束内容（参数）：{target_field, paramValue, read_only_marking, description, pk_id}
	 * 连接属于调用者，不关闭。
	 */
	public List<String[]> getScriptData(Integer com_pkId, Integer projectId, Connection conn) throws SQLException {
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select pk_id ,target_field,paramValue,read_only_marking,description from "
					.concat(setDatabase(projectId.intValue()))
					.concat(".tc_constraints_rule where project_Id = ? and fk_com_id = ? order by pk_id");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, com_pkId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// Rows whose target_field StringUtil.checkIsNull flags are skipped, so the list
				// can hold fewer entries than the table has rows.
				if (StringUtil.checkIsNull(rset.getString("target_field")))
					continue;
				// The array has ten slots, but only indexes 0 to 4 are filled; the rest stay null.
				String[] tmp = new String[10];
				tmp[0] = rset.getString("target_field");
				tmp[1] = rset.getString("paramValue");
				tmp[2] = rset.getString("read_only_marking");
				tmp[3] = rset.getString("description");
				tmp[4] = String.valueOf(rset.getInt("pk_id"));
				vc.add(tmp);
			}
		} finally {
			// Only the result set and statement are closed here; the connection stays open for the
			// caller.
			closeSession(rset, pstmt, null, null);
		}
		return vc;
	}

	/**
	 * 记录一条删除历史（操作人 userName）
	 */
	public void saveDeletedData(Connection conn, String userName, int module, String name, int projectId) throws SQLException {
		// The work is delegated to the system DAO, which takes the name before the module number,
		// unlike this method's own parameter order.
		FlexDAOFactory.getInstance().getSystemDAO().saveDeletedData(userName, name, module, conn, projectId);
	}

	// ---------------------------------------------------------------- JDBC 公共方法

	protected static void setParams(PreparedStatement pstmt, Object... params) throws SQLException {
		// Parameters bind from index 1 in the order given; a null params array binds nothing.
		for (int i = 0; params != null && i < params.length; i++) {
			Object p = params[i];
			// A plain java.util.Date becomes a Timestamp so that setObject keeps the time of day;
			// java.sql.Date and Timestamp pass through unchanged.
			if (p instanceof java.util.Date && !(p instanceof java.sql.Date) && !(p instanceof Timestamp)) {
				p = new Timestamp(((java.util.Date) p).getTime());
			}
			if (p == null)
				pstmt.setNull(i + 1, nullType(pstmt, i + 1));
			else
				pstmt.setObject(i + 1, p);
		}
	}

	/** null 参数的 SQL 类型：驱动能给出参数元数据时用它（DB2 需要），否则用 Types.NULL */
	private static int nullType(PreparedStatement pstmt, int index) {
		try {
			// Not every driver can describe its parameters; when the call fails, Types.NULL is
			// used instead.
			return pstmt.getParameterMetaData().getParameterType(index);
		} catch (SQLException e) {
			return java.sql.Types.NULL;
		}
	}

	/** 在新连接中执行 work，成功提交，失败回滚 */
	protected <T> T execute(Work<T> work) throws SQLException {
		// The connection comes from a Hibernate session and autocommit is switched off, so
		// everything work does commits together after run returns.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			T ret = work.run(conn);
			conn.commit();
			return ret;
		} catch (SQLException ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} catch (RuntimeException ex) {
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Runs on the caller's connection and maps each row in result order; an empty result gives an
	 * empty list, never null.
	 */
	protected <T> List<T> query(Connection conn, String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		List<T> list = new ArrayList<T>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = conn.prepareStatement(sql);
			setParams(pstmt, params);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				list.add(mapper.map(rset));
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/**
	 * Every call opens a new connection and its own transaction, so two such calls in a row do not
	 * see each other's uncommitted work.
	 */
	protected <T> List<T> query(final String sql, final RowMapper<T> mapper, final Object... params) throws SQLException {
		return execute(new Work<List<T>>() {
			public List<T> run(Connection conn) throws SQLException {
				return query(conn, sql, mapper, params);
			}
		});
	}

	/** 查询第一行，无结果返回 null */
	protected <T> T queryOne(Connection conn, String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		List<T> list = query(conn, sql, mapper, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The full result is fetched and mapped before the first element is taken, so the SQL should
	 * limit itself when it can return many rows.
	 */
	protected <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		List<T> list = query(sql, mapper, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 第一行第一列的整数值，无结果为 0 */
	protected int queryInt(Connection conn, String sql, Object... params) throws SQLException {
		// Both an empty result and a SQL NULL in the first column yield 0, because getInt maps
		// NULL to 0.
		Integer v = queryOne(conn, sql, INT, params);
		return v == null ? 0 : v.intValue();
	}

	protected int queryInt(String sql, Object... params) throws SQLException {
		Integer v = queryOne(sql, INT, params);
		return v == null ? 0 : v.intValue();
	}

	protected static final RowMapper<Integer> INT = new RowMapper<Integer>() {
		public Integer map(ResultSet rset) throws SQLException {
			return rset.getInt(1);
		}
	};

	/**
	 * Reads column 1 as text; replacePrefix uses it to collect distinct column values.
	 */
	protected static final RowMapper<String> STR = new RowMapper<String>() {
		public String map(ResultSet rset) throws SQLException {
			return rset.getString(1);
		}
	};

	/** 一行转为 JSONObject，键为列名（DB2 返回的全大写列名转为小写；需要大小写混排的键用带双引号的别名） */
	protected static final RowMapper<JSONObject> JSON = new RowMapper<JSONObject>() {
		// Every column of the row becomes a key, read by label so that aliases count, and date
		// values become formatted strings.
		public JSONObject map(ResultSet rset) throws SQLException {
			ResultSetMetaData md = rset.getMetaData();
			JSONObject jo = new JSONObject();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Object v = rset.getObject(i);
				if (v instanceof java.util.Date) {
					v = StringUtil.getFormatDate(new Timestamp(((java.util.Date) v).getTime()));
				}
				String label = md.getColumnLabel(i);
				// For example, label PK_ID becomes key pk_id, label "groupName" stays as it is,
				// and a NULL value is stored as an empty string.
				jo.put(label.equals(label.toUpperCase()) ? label.toLowerCase() : label, v == null ? "" : v);
			}
			return jo;
		}
	};

	/** 一行转为 String[] */
	protected static final RowMapper<String[]> ROW = new RowMapper<String[]>() {
		public String[] map(ResultSet rset) throws SQLException {
			int n = rset.getMetaData().getColumnCount();
			String[] row = new String[n];
			for (int i = 0; i < n; i++) {
				row[i] = rset.getString(i + 1);
			}
			return row;
		}
	};

	protected JSONArray queryJson(Connection conn, String sql, Object... params) throws SQLException {
		JSONArray arr = new JSONArray();
		arr.addAll(query(conn, sql, JSON, params));
		return arr;
	}

	protected JSONArray queryJson(String sql, Object... params) throws SQLException {
		JSONArray arr = new JSONArray();
		arr.addAll(query(sql, JSON, params));
		return arr;
	}

	/**
	 * Returns the driver's count of affected rows; only the statement is closed.
	 */
	protected int update(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			setParams(pstmt, params);
			return pstmt.executeUpdate();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	protected int update(final String sql, final Object... params) throws SQLException {
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				return update(conn, sql, params);
			}
		});
	}

	/** 插入一行，返回自增主键 */
	protected int insert(Connection conn, String sql, Object... params) throws SQLException {
		// Returns the first generated key, or 0 when the driver returns none.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			setParams(pstmt, params);
			pstmt.executeUpdate();
			rset = pstmt.getGeneratedKeys();
			return rset.next() ? rset.getInt(1) : 0;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	protected int insert(final String sql, final Object... params) throws SQLException {
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				return insert(conn, sql, params);
			}
		});
	}

	/** 分页：第 pageNo 页（从 1 起）的 pageSize 行，分页参数追加到 params */
	protected String page(String sql, List<Object> params, int pageNo, int pageSize) {
		// With pageNo 3 and pageSize 20 the offset is 40 and the limit is 20; a pageNo of 0 or
		// below gives offset 0. The params list is changed in place.
		params.add(Math.max(pageNo - 1, 0) * pageSize);
		params.add(pageSize);
		return sql + " limit ?,?";
	}

	/**
	 * 把表中列 col 以 oldPrefix 开头的值改为以 newPrefix 开头（如层级 tier 的整棵子树），cond 为附加条件（以 " and" 开头）
	 */
	protected void replacePrefix(Connection conn, String table, String col, String oldPrefix, String newPrefix, String cond, Object... condParams)
			throws SQLException {
		List<Object> params = new ArrayList<Object>();
		// The first parameter is the LIKE pattern, and condParams follow in the same order as the
		// placeholders inside cond.
		params.add(oldPrefix + "%");
		for (Object p : condParams)
			params.add(p);
		for (String v : query(conn, "select distinct " + col + " from " + table + " where " + col + " like ?" + cond, STR, params.toArray())) {
			// LIKE can match values that do not literally start with oldPrefix, for example when
			// the prefix holds % or _ or the comparison ignores case, so each value is checked
			// again here.
			if (v == null || !v.startsWith(oldPrefix))
				continue;
			// Slot 0 now holds the exact old value, so the update's where clause matches by
			// equality and cond keeps its own parameters after it.
			params.set(0, v);
			List<Object> up = new ArrayList<Object>();
			up.add(newPrefix + v.substring(oldPrefix.length()));
			up.addAll(params);
			// Bound as new value, old value, then the cond parameters. For example, old "1-2-7"
			// with prefixes "1-2" and "3-5" becomes "3-5-7".
			update(conn, "update " + table + " set " + col + " = ? where " + col + " = ?" + cond, up.toArray());
		}
	}

	/**
	 * 逐行复制：执行 select（参数只在 where 中），把第 i 列（从 0 起）换成 replace 中的值后插入 into（"库.表 (列,...)"），返回行数
	 */
	protected int copyRows(Connection conn, String into, String select, Map<Integer, Object> replace, Object... params) throws SQLException {
		// Every column of each selected row is read as an object, so the select list must match
		// the target table's column order.
		List<Object[]> rows = query(conn, select, new RowMapper<Object[]>() {
			public Object[] map(ResultSet rset) throws SQLException {
				int n = rset.getMetaData().getColumnCount();
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++)
					row[i] = rset.getObject(i + 1);
				return row;
			}
		}, params);
		for (Object[] row : rows) {
			if (replace != null)
				for (Map.Entry<Integer, Object> e : replace.entrySet())
					row[e.getKey()] = e.getValue();
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < row.length; i++)
				marks.append(i == 0 ? "?" : ",?");
			// One insert per row, with as many placeholders as the row has columns, e.g. "values
			// (?,?,?)" for three columns.
			update(conn, "insert into " + into + " values (" + marks + ")", row);
		}
		return rows.size();
	}

	/** copyRows 的替换表：依次为 列序号, 值, 列序号, 值 ... */
	protected static Map<Integer, Object> cols(Object... indexValue) {
		Map<Integer, Object> m = new java.util.HashMap<Integer, Object>();
		// cols(0, null, 2, 9) gives {0=null, 2=9}; an odd trailing element is ignored, and a key
		// that is not an Integer throws ClassCastException.
		for (int i = 0; i + 1 < indexValue.length; i += 2)
			m.put((Integer) indexValue[i], indexValue[i + 1]);
		return m;
	}

	/** 输入参数(type 0)按名称合并：同名参数的各个赋值以 "；" 连接 */
	protected static List<com.ralrivo.tc.testcase.Argument> mergeInputArgs(List<com.ralrivo.tc.testcase.Argument> args) {
		List<com.ralrivo.tc.testcase.Argument> list = new ArrayList<com.ralrivo.tc.testcase.Argument>();
		Map<String, com.ralrivo.tc.testcase.Argument> byName = new java.util.HashMap<String, com.ralrivo.tc.testcase.Argument>();
		// The first argument of each name is kept in first-seen order; later ones are not
		// returned. For example, A("x"), A("y"), B("") becomes A("x；y"), B("").
		for (com.ralrivo.tc.testcase.Argument a : args) {
			com.ralrivo.tc.testcase.Argument first = byName.get(a.getName());
			if (first == null) {
				byName.put(a.getName(), a);
				list.add(a);
			} else if (a.getAssign() != null && !"".equals(a.getAssign())) {
				// The kept argument is changed in place, so the caller's list element changes too;
				// empty or null later assignments are dropped.
				first.setAssign(first.getAssign() == null || "".equals(first.getAssign()) ? a.getAssign() : first.getAssign() + "；" + a.getAssign());
			}
		}
		return list;
	}

	/** 把 id 列表拼成 in (?,?,...) 的占位符 */
	protected static String marks(int n) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		// marks(3) gives "(?,?,?)"; marks(0) gives "(null)", and in (null) matches no row.
		return sb.append(n == 0 ? "null)" : ")").toString();
	}
}
