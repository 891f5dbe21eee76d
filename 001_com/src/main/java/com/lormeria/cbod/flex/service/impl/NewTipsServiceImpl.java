/*
 * Keeps a count of unseen new-bug notices for each project and user pair in one static Hashtable
 * shared by all instances. setBugNews increments the count, and getBugNews returns it and clears
 * it, so each count is delivered once and missing pairs report 0.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.INewTipsService;

import java.util.Hashtable;

import net.sf.json.JSONObject;

public class NewTipsServiceImpl implements INewTipsService {
	/**
	 * Keys have the form projectId_userId, for example "3_17".
	 */
	private static Hashtable<String,Integer> bugNewsContainer = new Hashtable<String, Integer>();
	
	
	public JSONObject getBugNews(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			String key = new StringBuilder(param.getString("projectId")).append("_").append(param.getString("userId")).toString();
			if(bugNewsContainer.containsKey(key)){
				returnObj.put("bugNum", bugNewsContainer.get(key));
				// Removing after the read means a second call returns 0 until setBugNews is called
				// again.
				bugNewsContainer.remove(key);
			}else{
				returnObj.put("bugNum", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * 功能描述：向Hashtable容器添加类型为"新BUG信息"的系统提示
	 * @param projectId 项目id
	 * @param userId 用户id
	 */
	public static void setBugNews(int projectId,int userId){
		String key = new StringBuilder(Integer.toString(projectId)).append("_").append(Integer.toString(userId)).toString();
		if(bugNewsContainer.containsKey(key)){
			bugNewsContainer.put(key, bugNewsContainer.get(key)+1);
		}else{
			bugNewsContainer.put(key, 1);
		}
	}
}
