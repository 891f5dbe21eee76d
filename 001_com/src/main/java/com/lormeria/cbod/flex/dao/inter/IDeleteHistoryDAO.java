/*
 * Declares paged, map-filtered reading of a project's deletion history, with a separate count.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.DeleteHistory;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 删除历史 (testcenter.tc_delete_history) 数据访问接口
 */
public interface IDeleteHistoryDAO {

	/** 分页查询删除历史; map 中 objectName/startTime/endTime 为过滤条件 */
	public List<DeleteHistory> query(Map map, int pageIndex, int pageCount, String lang, int projectId) throws SQLException;

	/**
	 * Counts rows under the same map filters, giving the total for paging through query's results.
	 */
	public int queryCount(Map map, int projectId) throws SQLException;
}
