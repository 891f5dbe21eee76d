/*
 * Reads run records through one McmRunBaseinfoDAO: all runs of a project, runs matching a property
 * map, and a sorted list. Only the property search adds logic, filtering the DAO's rows down to
 * the requested project.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.McmRunBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.service.inter.RunListService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RunListServiceimpl implements RunListService {
	private McmRunBaseinfoDAO mcmRunBaseinfoDAO = new McmRunBaseinfoDAO();

	/**
	 * 获得本工程的所有运行记录
	 * @param projectid
	 * @return
	 */
	public List findAll(String projectid) {
		// projectid goes to the DAO as the raw String, with no numeric conversion.
		return mcmRunBaseinfoDAO.findByRunProjectId(projectid);
	}

	/**
	 * 根据条件查出相关运行信息
	 * @param map
	 * @param projectID
	 * @return
	 */
	public List findByProperty(HashMap map, String projectID) {
		// 运行记录与 findAll 一样取自中心库（项目号 0），下面按项目过滤
		List list = mcmRunBaseinfoDAO.findByAnyProperty(map, 0);
		Iterator iter = list.iterator();
		ArrayList array = new ArrayList();
		while (iter.hasNext()) {
			McmRunBaseinfo mcmRunBaseinfo = (McmRunBaseinfo) iter.next();
			// Keeps rows whose run project id equals projectID, in DAO order; with no match the
			// result is an empty list, not null.
			if (mcmRunBaseinfo.getRunProjectId().equals(projectID)) {
				array.add(mcmRunBaseinfo);

			}
		}
		return array;
	}
	/**
	 * 根据条件排序
	 */
	public List sortByRunList(Map map, String projectId){
		return mcmRunBaseinfoDAO.sortRunList(map, projectId);
	}
}
