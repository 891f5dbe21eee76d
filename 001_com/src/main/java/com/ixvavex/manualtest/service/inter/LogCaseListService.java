package com.ixvavex.manualtest.service.inter;

import java.util.List;
import java.util.Map;

/**
 * Case queries on a run log; unlike CaseListService, the run id here is an Integer.
 */
public interface LogCaseListService {
	/**
	 * 根据运行ID查询出相应的用例信息
	 * @param logRunId
	 * @param map
	 * @return
	 */
	public List getLogCaseListByAnyProperty(Integer logRunId,Map map);
	/**
	 * 根据运行ID查询出相应的用例信息
	 * @param logRunID
	 * @return
	 */
	public List getLogCaseListAll(Integer logRunID);
	
	/**
	 * 根据运行ID查询出所有用例组名
	 * @param logRunId
	 * @return
	 */
	public List getSelectGroup(Integer logRunId);
	
	
	/**
	 * 根据条件排序
	 * @param map
	 * @return
	 */
	public List sortByCaseList(Map map, Integer runId);
}
