/*
 * Adapts project management to DB2, where a project's database is a schema. Paging goes through
 * CommanDAO.db2Page. Schemas are looked up in the syscat catalog, created, emptied and dropped,
 * and switched with set schema.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 项目管理（DB2）：分页与项目库（DB2 的 schema）的建立、删除、切换与 MySQL 端不同，其余语句相同。
 */
public class ProjectDAO extends com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO {

	@Override
	protected String page(String sql, List<Object> params, int pageNo, int pageSize) {
		return CommanDAO.db2Page(sql, params, pageNo, pageSize);
	}

	@Override
	protected boolean schemaExists(Connection conn, String db) throws SQLException {
		// Unquoted DB2 schema names are kept in upper case in the catalog, so the name is
		// upper-cased before the lookup.
		return queryInt(conn, "select count(*) from syscat.schemata where schemaname = ?", db.toUpperCase()) > 0;
	}

	@Override
	protected void createSchema(Connection conn, String db) throws SQLException {
		update(conn, "create schema " + db);
	}

	/** 先删除 schema 中的表，再删除 schema */
	@Override
	protected void dropSchema(Connection conn, String db) throws SQLException {
		if (!schemaExists(conn, db))
			return;
		for (String t : query(conn, "select tabname from syscat.tables where tabschema = ? and type = 'T'", STR, db.toUpperCase()))
			update(conn, "drop table " + db + "." + t);
		// RESTRICT refuses to drop a schema that still holds objects, which is why its base tables
		// (type 'T') are dropped first.
		update(conn, "drop schema " + db + " restrict");
	}

	@Override
	protected String useSchema(Connection conn, String db) throws SQLException {
		// Returns the previous schema, trimmed, so the caller can switch back; a null db only
		// reads it.
		String old = queryOne(conn, "values current schema", STR);
		if (db != null)
			update(conn, "set schema " + db);
		return old == null ? null : old.trim();
	}
}
