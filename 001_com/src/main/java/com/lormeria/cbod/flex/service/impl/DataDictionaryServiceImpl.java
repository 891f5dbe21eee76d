/*
 * Thin service that forwards priority dictionary reads and saves to a DataDictionaryDAO and wraps
 * the results in JSON.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DataDictionaryDAO;
import com.lormeria.cbod.flex.service.inter.IDataDictionaryService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DataDictionaryServiceImpl implements IDataDictionaryService{
	IDataDictionaryDAO dataDao =new DataDictionaryDAO();
	
	public JSONObject loadPriority(JSONObject param){
		JSONObject retuJson =new JSONObject();
		// proList holds one page chosen by pageIndex and pageCount, and priorityCount holds the
		// project's total for paging.
		retuJson.put("proList", dataDao.loadPriority(param.getInt("projectId"),param.getInt("pageIndex"),param.getInt("pageCount")));
		retuJson.put("priorityCount", dataDao.loadPriorityCount(param.getInt("projectId")));
		return retuJson;
	}
	
	public JSONObject loadPriorityData(JSONObject param){
		JSONObject retuJson =new JSONObject();
		retuJson.put("dataList", dataDao.loadPriorityData(param.getInt("projectId"),param.getString("prioId")));
		return retuJson;
	}
	
	public JSONObject saveData(JSONObject param){
		JSONObject returnObj = new JSONObject();
		// The prioList cast and the projectId read sit outside the try, so a missing or non-array
		// prioList throws to the caller; only DAO failures turn into flag false.
		JSONArray priList = (JSONArray)param.get("prioList");
		int projectId = param.getInt("projectId");
		try {
			dataDao.saveData(priList,projectId);
			returnObj.put("flag",true);
		} catch (Exception e) {
			returnObj.put("flag",false);
			e.printStackTrace();
		}
		return returnObj;
	}
}
