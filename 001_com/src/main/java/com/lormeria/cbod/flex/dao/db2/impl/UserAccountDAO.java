/*
 * Keeps the MySQL user-account statements but pages them on DB2 through the row-number wrapper in
 * CommanDAO.db2Page.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import java.util.List;

/**
 * 用户管理（DB2）：除分页外语句与 MySQL 端相同。
 */
public class UserAccountDAO extends com.lormeria.cbod.flex.dao.mysql.impl.UserAccountDAO {

	@Override
	protected String page(String sql, List<Object> params, int pageNo, int pageSize) {
		return CommanDAO.db2Page(sql, params, pageNo, pageSize);
	}
}
