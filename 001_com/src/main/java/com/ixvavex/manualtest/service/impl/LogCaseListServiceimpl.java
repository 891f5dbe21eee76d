/*
 * Read-only queries over archived case log records. Each query delegates to the one
 * McmCaseLogBaseinfoDAO held as a field. sortByCaseList takes the DAO's sorted list and keeps only
 * the records of one log run, in order.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.McmCaseLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.service.inter.LogCaseListService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogCaseListServiceimpl implements LogCaseListService {

	McmCaseLogBaseinfoDAO mcmCaseLogBaseinfoDAO = new McmCaseLogBaseinfoDAO();
	
	/**
	 * 根据所传属性查找LOG案例
	 * @param logrunId LOG执行ID
	 * @param map 搜索属性
	 */
	public List getLogCaseListByAnyProperty(Integer logrunId,Map map) {
		
		return mcmCaseLogBaseinfoDAO.selectByAnyProperty(map,logrunId);
	}

	/**
	 * 根据LOG执行表id获取所有用例
	 * @param logrunId logrunId 
	 * @return 根据执行ID键值查找出来的所有案例
	 */
	public List getLogCaseListAll(Integer logrunId) {
		
		return mcmCaseLogBaseinfoDAO.findByLogRunBaseinfoId(logrunId);
	}

	/**
	 * 根据执行ID选择LOG用例分组
	 */
	public List getSelectGroup(Integer logRunid) {
		
		return mcmCaseLogBaseinfoDAO.findByGroup(logRunid);
	}
	
	public List sortByCaseList(Map map, Integer runId) {
		 List list = mcmCaseLogBaseinfoDAO.sortCaseList(map);
		 ArrayList array = new ArrayList();
		 Iterator iter = list.iterator();

		while(iter.hasNext()){
		 McmCaseLogBaseinfo mcmCaseLogBaseinfo = (McmCaseLogBaseinfo)iter.next();
		 // Integer.equals compares values, so a null runId matches no record. Each record's log
		 // run id must be non-null, or this line throws.
		 if(mcmCaseLogBaseinfo.getLogRunBaseinfoId().equals(runId)){
		  array.add(mcmCaseLogBaseinfo);
		 }
		}  
		return array;
	}
}
