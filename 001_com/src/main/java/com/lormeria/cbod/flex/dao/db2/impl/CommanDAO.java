/*
 * Replaces MySQL paging with a DB2 row-number wrapper; db2Page is static so the other DB2 DAOs can
 * reuse it.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import java.util.List;

/**
 * DB2 端公共数据访问基类：除分页外语句与 MySQL 端相同。
 */
public class CommanDAO extends com.lormeria.cbod.flex.dao.mysql.impl.CommanDAO {

	@Override
	protected String page(String sql, List<Object> params, int pageNo, int pageSize) {
		return db2Page(sql, params, pageNo, pageSize);
	}

	/** DB2 分页：按 rownumber() 取第 pageNo 页 */
	public static String db2Page(String sql, List<Object> params, int pageNo, int pageSize) {
		// Pages below 1 count as page 1; e.g. pageNo 3 with pageSize 20 appends the bounds 41 and
		// 60 after the caller's params.
		int first = Math.max(pageNo - 1, 0) * pageSize;
		params.add(first + 1);
		params.add(first + pageSize);
		return "select * from (select t_.*, rownumber() over() as rownumber_ from (" + sql + ") as t_) as temp_ where rownumber_ between ? and ?";
	}
}
