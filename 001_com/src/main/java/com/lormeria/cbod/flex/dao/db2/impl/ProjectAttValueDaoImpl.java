/*
 * Keeps per-project attribute values in project_table_value, one row per project. Its columns are
 * value1, value2 and so on, where the number is an attribute's column sequence. The schema name
 * comes from the inherited setDatabase(projectId). One method inserts a row, one copies a row's
 * values onto ProjectAttribute beans by column sequence, and one rewrites chosen columns, each in
 * its own session. Column names are built into the SQL text, while every value is bound as a
 * parameter.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ProjectAttValueDaoImpl extends UserInfoDAO implements
		IProjectAttValueDao {

	/**
	 * Equals the 30 column sequences that addProjectAttributeRelation in ProjectAttributeDaoImpl
	 * hands out.
	 */
	public static final Integer VALUE_MAX_COUNT = 30;

	/**
	 * Writes values in list order into value1, value2 and so on. Example: ["a","b"] gives
	 * "(projectId ,value1,value2) values (?,?,?)", binding projectId, "a", "b". An empty list
	 * inserts only projectId.
	 */
	@Override
	public void addProjectValue(int projectId, List<String> values)
			throws SQLException {
		String database = setDatabase(projectId);
		String columnStr = "";
		String flag = "";
		String sql = "";
		Object param[] = new Object[values.size()];
		for (int i = 0; i < values.size(); i++) {
			columnStr = columnStr.concat(",value").concat(String.valueOf(i + 1));
			flag = flag.concat(",?");
			param[i] = values.get(i);
		}
		sql = new StringBuilder("INSERT INTO ").append(database)
				.append(".project_table_value (projectId ".concat(columnStr)
						.concat(") values (?".concat(flag).concat(")"))).toString();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			for (int i = 0; i < param.length; i++) {
				ps.setObject(i + 2, param[i]);
			}
			ps.execute();
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}

	}

	/**
	 * Fills the passed beans in place from the first row for projectId, reading column "value"
	 * plus each bean's column_seq (column_seq 4 reads value4). When no row exists the beans are
	 * left untouched.
	 */
	@Override
	public void getAttValues(List<ProjectAttribute> list, Integer projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("SELECT * FROM ").append(database).append(
				".project_table_value p WHERE projectId = ?").toString();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		ProjectAttribute tmp = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			res = ps.executeQuery();
			if (res.next()) {
				for (int i = 0; i < list.size(); i++) {
					tmp = list.get(i);
					tmp.setValue(res.getString("value".concat(String.valueOf(tmp
							.getColumn_seq()))));
				}
			}
		} finally {
			closeSession(res, ps, conn, session);
		}
	}

	/**
	 * Map keys are column sequences as text. One pass over the entries builds both the SET list
	 * and the bound values, so their order matches, and projectId is bound last. Example:
	 * {"2":"x","5":"y"} gives "SET value2=?,value5=? WHERE projectId =? ", binding x, y,
	 * projectId.
	 */
	@Override
	public void updateValues(Map<String, String> attValueMap, Integer projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "";
		String updateColumn = "";
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> entry : attValueMap.entrySet()) {
			list.add(entry.getValue());
			updateColumn = updateColumn.concat(",").concat(valueColumn(entry.getKey()));
			updateColumn = updateColumn.concat("=?");
		}
		// Drops the comma in front of the first assignment.
		if (updateColumn.length() > 0) {
			updateColumn = updateColumn.substring(1);
		}
		sql = new StringBuilder("UPDATE ").append(database).append(
				".project_table_value SET ".concat(updateColumn).concat(
						" WHERE projectId =? ")).toString();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < list.size(); i++) {
				ps.setObject(i + 1, list.get(i));
			}
			ps.setObject(list.size() + 1, projectId);
			ps.executeUpdate();
			session.beginTransaction().commit();

		} finally {
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Lets only a positive integer key become a column name, so nothing but "value" followed by
	 * digits reaches the SQL text. "3" gives "value3", while "0", "-1" and "x" throw SQLException.
	 * No upper bound is checked.
	 */
	private static String valueColumn(String key) throws SQLException {
		int seq;
		try {
			seq = Integer.parseInt(key);
		} catch (NumberFormatException e) {
			throw new SQLException("Invalid attribute column: " + key);
		}
		if (seq < 1) {
			throw new SQLException("Invalid attribute column: " + key);
		}
		return "value".concat(String.valueOf(seq));
	}

}
