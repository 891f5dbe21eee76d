/*
 * Declares the run-log queries: most take a JSON request and return a JSON reply, while three take
 * a plain Map or log id with a project id and return a raw List or a single McmRunLogBaseinfo.
 * Several lookups come in pairs, a plain form and a "ByField" form, with the pairing shown in
 * their names.
 */
package com.lormeria.cbod.flex.mc.service.inter;

import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface LogRunListService {
    public JSONObject readLogRunList(JSONObject obj);
    
    /**
     * 按指定字段查询实体的列表
     * 
     * @param obj
     * @return
     */
	JSONObject readLogRunListByField(JSONObject obj);

	/**
	 * 根据任务Id查询该任务内的用例
	 * @param obj
	 * @return
	 */
	public JSONObject showCaseLogState(JSONObject obj);
	
	/**
	 * 根据用例ID查询所有日志
	 * @param obj
	 * @return
	 */
	public JSONObject selectLogCaseByID(JSONObject obj);
	
	JSONObject selectLogCaseByIDAndField(JSONObject obj);

	/**
	 * 根据任务ID，用例执行结果，关键字查询
	 * @param obj
	 * @return
	 */
	public JSONObject findRunLogCondition(JSONObject obj);

	JSONObject findRunLogConditionByField(JSONObject obj);

	/**
	 * 根据任务ID,取得所有用户
	 * @param obj
	 * @return
	 */
	public JSONObject getAlluser(JSONObject obj);

	public List selectLogRunList(Map map, Integer projectId);

	public McmRunLogBaseinfo getLogRunListByLogRunID(Integer logRunId, Integer projectId);

	public List sortByRunList(Map map, Integer projectId);
}
