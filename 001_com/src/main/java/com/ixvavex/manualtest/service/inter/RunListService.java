package com.ixvavex.manualtest.service.inter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Run records per project, with the project id passed as a String throughout.
 */
public interface RunListService {
	/**
	 * 读出所有的run信息
	 * @param projectId
	 * @return
	 */
	public List findAll(String projectId);

	/**
	 * 根据条件读出相应的run信息
	 * @param map
	 * @param projectId
	 * @return
	 */
	public List findByProperty(HashMap map, String projectId);
	/**
	 * 根据条件排序
	 * @param map
	 * @return
	 */
	public List sortByRunList(Map map, String projectId);
}
