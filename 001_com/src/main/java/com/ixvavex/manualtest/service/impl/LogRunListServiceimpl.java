/*
 * Serves a project's run-log history through one shared McmRunLogBaseinfoDAO. It can read logs by
 * project id, read logs from the central schema (0) and filter them to one project, load a single
 * log by id, or sort by caller-supplied criteria.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.service.inter.LogRunListService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogRunListServiceimpl implements LogRunListService {
	/**
	 * Created with the service object and reused by every method, so all lookups go through the
	 * same DAO instance.
	 */
	McmRunLogBaseinfoDAO mcmRunLogBaseinfoDAO = new McmRunLogBaseinfoDAO();

	/**
	 * Integer.valueOf throws NumberFormatException on a null or non-numeric id before the DAO is
	 * reached.
	 */
	public List readLogRunList(String projectId) {
		return mcmRunLogBaseinfoDAO.findByRunProjectId(Integer.valueOf(projectId)); // projectId 映射为 integer
	}

	public List selectLogRunList(Map map, Integer projectId) {
		// 运行历史与 readLogRunList 一样取自中心库（项目号 0，runEnd 写在那里），下面按项目过滤
		List list = mcmRunLogBaseinfoDAO.selectByAnyProperty(map, 0);
		Iterator iter = list.iterator();
		ArrayList array = new ArrayList();
		while (iter.hasNext()) {
			McmRunLogBaseinfo mcmRunLogBaseinfo = (McmRunLogBaseinfo) iter
					.next();
			// Integer.equals compares by value, so a null projectId argument matches no row.
			if (mcmRunLogBaseinfo.getProjectId().equals(projectId)) {
				array.add(mcmRunLogBaseinfo);

			}
		}
		// A new list in DAO order, empty when no row belongs to the project.
		return array;
	}

	public McmRunLogBaseinfo getLogRunListByLogRunID(Integer logRunId) {
		// 0: the manual run logs are in the central schema.
		return mcmRunLogBaseinfoDAO.findById(logRunId, 0);
	}
	/**
	 * 根据条件排序
	 */
	public List sortByRunList(Map map, Integer projectId){
		// Unlike the other lookups, this passes projectId to the DAO instead of 0.
		return mcmRunLogBaseinfoDAO.sortRunList(map, projectId);
	}
}
