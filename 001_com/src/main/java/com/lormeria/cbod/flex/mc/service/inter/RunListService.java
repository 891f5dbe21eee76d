package com.lormeria.cbod.flex.mc.service.inter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface RunListService {

	/**
	 * 查询本项目的执行任务列表
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject findAll(JSONObject obj);

	/**
	 * 按指定字段查询实体的列表
	 * 
	 * @param obj
	 *            条件及字段
	 * @return
	 */
	JSONObject findByProperty(JSONObject obj);

	/**
	 * 根据设置id 取得任务用例集合
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject findCaseByRunId(JSONObject obj);

	/**
	 * 查询任务所有的用例（同__根据任务id和model进行分组__）
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject findCaseByRunIdAndField(JSONObject obj);

	/**
	 * 根据用例集id和轮次id取得该轮次中所有的用例
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject findCaseBySetAndCycle(JSONObject obj);

	/**
	 * 根据任务id取得任务下用例执行运行中的用例
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject taskCaseByRunID(JSONObject obj);

	JSONObject queryMcmRunBaseinfo(JSONObject obj);

	/**
	 * 将dbRunList按字段排序
	 * 
	 * @param dbRunList
	 * @param ailID
	 */
	@SuppressWarnings("rawtypes")
	List sortByRunList(Map dbRunList, String ailID);

	/**
	 * 更新用例基本信息
	 * 
	 * @param obj
	 */
	JSONObject updateCaseBaseinfo(JSONObject obj);

	/**
	 * 保存已执行用例的状态
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject saveCaseState(JSONObject obj);

	/**
	 * 更新用例的执行状态，默认指派给自己测试
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject BatchsaveCaseState(JSONObject obj);

	/**
	 * 加载当前待测试的用例、注册用户、进度统计等信息
	 * 
	 * @param obj
	 *            任务ID、功能模块、所属功能
	 * @return
	 */
	JSONObject loadCaseAndUsers(JSONObject obj);

	/**
	 * 更改任务执行的拥有人
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject changeOwner(JSONObject obj);

	JSONObject runEnd(JSONObject obj, String type);

	JSONObject runEndAll(JSONObject obj);

	JSONObject getRunInfo(JSONObject obj);

	JSONObject getMcmCaseFileById1(JSONObject obj) throws Exception;

	JSONObject addMcmCaseFile(JSONObject obj) throws Exception;

	JSONObject upMcmCaseFile1(JSONObject obj) throws Exception;

	JSONObject delMcmCaseFile(JSONObject obj) throws Exception;

	/**
	 * @param obj
	 *            setId、cycleId
	 * @return
	 */
	public JSONObject queryExecuteCaseGroup(JSONObject obj);
	public JSONObject queryAssignedCaseGroup(JSONObject obj);
	public JSONObject getExecuteCaseByGroupId(JSONObject obj);
	public JSONObject getAssignedCaseByGroupId(JSONObject obj);

	public JSONObject loadNotSateCount(JSONObject obj) throws Exception;
	
	/**
	 * 
	 * @param obj
	 * @return
	 */
	public JSONObject queryCaseGroup(JSONObject obj);
	
	/**
	 * 用例集id、轮次id、用例类型
	 * @return
	 */
	public JSONObject queryCaseList(JSONObject obj);
	
	/**
	 * 根据任务用例id获取任务用例信息
	 */
	public JSONObject getRuncaseById(JSONObject obj);

	/**
	 * 删除任务用例
	 * @param obj
	 * @return
	 */
	public JSONObject deleteRunCase(JSONObject obj);
}
