/*
 * Declares paged login-history queries filtered by a map, plus the matching total count, per
 * project.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.LoginHistory;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 登录历史数据访问接口
 */
public interface ILoginHistoryDAO {

	public List<LoginHistory> query(Map map, int pageIndex, int pageCount,Integer projectId) throws SQLException;
	public int queryCount(Map map,Integer projectId) throws SQLException;
}
