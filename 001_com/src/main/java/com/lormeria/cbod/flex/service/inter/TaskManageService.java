/*
 * Declares task, review and requirement lookup operations, each returning a JSONObject and each
 * taking the request parameters as a JSONObject first. Several add a String id or key list beside
 * params, such as reqId, caseId, taskId, reviewId or attachPkList, so those ids travel as text and
 * any numeric conversion falls to the implementation.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface TaskManageService {
	
	public JSONObject loadTasks(JSONObject params);
	
	public JSONObject loadTasksByField(JSONObject params);
	
	public JSONObject queryUsers(JSONObject params);
	
	public JSONObject addTask(JSONObject params);
	
	public JSONObject updateTask(JSONObject params);
	
	public JSONObject deleteTask(JSONObject params);
	
	public JSONObject restoreTask(JSONObject params);
	
	public JSONObject queryTaskHistory(JSONObject params);
	
	public JSONObject queryTaskLinks(JSONObject params);
	

	/**
	 * 用于查询任务基本信息 并查询出所有任务用于下拉框选择
	 * @param params
	 * @return
	 */
	public JSONObject queryTaskInfo(JSONObject params);
	
	public JSONObject queryTasksName(JSONObject params);
	
	/**
	 * 用于查询任务编辑信息
	 * @param params
	 * @return
	 */
	public JSONObject queryTaskEditInfo(JSONObject params);
	
	/**
	 * reqId is a String separate from params, so the requirement id need not be inside the JSON.
	 */
	public JSONObject queryReqTask(JSONObject params,String reqId);
	
	/**
	 * 用于查询需求基本信息
	 * @param params
	 * @return
	 */
	public JSONObject queryReqBaseInfo(JSONObject params,String attachPkList);
	
	/**
	 * 用于查询需求评审信息
	 * @param params
	 * @return
	 */
	public JSONObject queryReqReviewInfo(JSONObject params,String attachPkList);
	
	/**
	 * 用于查询需求设计信息
	 * @param params
	 * @return
	 */
	public JSONObject queryReqSceneInfo(JSONObject params);
	
	/**
	 * 用于查询测试用例信息
	 * @param params
	 * @return
	 */
	public JSONObject queryReqCaseInfo(JSONObject params);
	
	/**
	 * 查询缺陷信息
	 * @param params
	 * @return
	 */
	public JSONObject queryReqBugInfo(JSONObject params);
	
	/**
	 * 保存需求评论信息
	 * @param params
	 * @return
	 */
	public JSONObject saveReqReviewInfo(JSONObject params);
	
	/**
	 * caseId is passed as a String beside params, as reqId is for queryReqTask.
	 */
	public JSONObject queryCaseTask(JSONObject params,String caseId);
	
	public JSONObject queryBugTask(JSONObject params);
	
	public JSONObject queryUserInfo(JSONObject params);
	
	/**
	 * Another task-writing method beside addTask and editTask, with the same JSON-only signature,
	 * so callers must pick it by name.
	 */
	public JSONObject createTask(JSONObject params);
	
	public JSONObject queryReviewTask(JSONObject params);
	
	public JSONObject editTask(JSONObject params);
	
	/**
	 * taskId comes as a String beside params, so the task to look up is fixed by the caller, not
	 * by the JSON.
	 */
	public JSONObject queryReviewTaskByUser(JSONObject params,String taskId);
	
	public JSONObject reviewTask(JSONObject params);
	
	public JSONObject deleteReviewTask(JSONObject params);
	
	/**
	 * reviewId is a String beside params; as with the other id Strings here, its format is set by
	 * the implementation.
	 */
	public JSONObject queryTaskUserReviewInfo(JSONObject params,String reviewId);
}
