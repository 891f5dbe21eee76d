package com.lormeria.cbod.flex.dao.db2.impl;

import java.util.List;

/**
 * 项目管理（DB2）：除分页外语句与 MySQL 端相同。
 */
public class ProjectDAO extends com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO {

	@Override
	protected String page(String sql, List<Object> params, int pageNo, int pageSize) {
		return CommanDAO.db2Page(sql, params, pageNo, pageSize);
	}
}
