/*
 * Declares the run-log operations that LogRunListServiceimpl provides: all logs of a project,
 * property-filtered and sorted lists, and one log by id.
 */
package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;

import java.util.List;
import java.util.Map;

public interface LogRunListService {
	/**
	 * 读取所有运行记录
	 */
	public List readLogRunList(String projectId);
	/**
	 * 根据条件找出相应的运行记录
	 */
	public List selectLogRunList(Map map,Integer projectId);
	/**
	 * 根据ID得到到相关的运行记录
	 */
	public McmRunLogBaseinfo getLogRunListByLogRunID(Integer LogRunId);
	/**
	 * 根据条件排序
	 * @param map
	 * @return
	 */
	public List sortByRunList(Map map, Integer projectId);
}
