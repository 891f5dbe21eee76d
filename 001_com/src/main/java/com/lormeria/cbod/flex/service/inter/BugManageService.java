/*
 * Declares the bug-handling contract in json-lib types: queries, reports, workflow steps, filters,
 * attachment deletion and exports. Most methods take a JSONObject of request parameters and return
 * a JSONObject; a few return JSONArray lists, outBugExcel returns raw bytes and
 * createBugReportExecl returns nothing. The workflow methods also receive a WorkflowBean, and
 * several declare checked exceptions that callers must handle.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface BugManageService {

	public JSONObject queryBugBaseInfo(JSONObject params);
	
	public JSONObject queryBugDetailBaseInfo(JSONObject params);
	
	public JSONObject queryField(JSONObject params);
	
	public JSONObject queryBugBaseInfoForView(JSONObject params,String bugNumber);

	public JSONObject bugReport(JSONObject params,String userName);
	
	/**
	 * Declares throws Exception, so every caller must catch or rethrow it; the same holds for
	 * getBugListByField, getBugFieldAll, getComboBoxField, getFieldReportData and getBug.
	 */
	public JSONObject getBugList(JSONObject params) throws Exception;
	
	public JSONObject getBugListByField(JSONObject params) throws Exception;
	
	public JSONObject getWorkflowInfo(JSONObject params);
	
	/**
	 * type is a plain String, so its allowed values are fixed by the implementation, not by this
	 * signature.
	 */
	public JSONObject operateWorkFlow(JSONObject params,String type,WorkflowBean workflow);
	
	public JSONObject updateBug(JSONObject params,WorkflowBean workflow);
	
	/**
	 * bugNumberList is one String rather than a collection, so several bug numbers travel packed
	 * into a single value.
	 */
	public JSONObject operateWorkFlowQuick(JSONObject params,String bugNumberList,WorkflowBean workflow);
	
	public JSONObject queryFilterBaseInfo(JSONObject params);
	
	public JSONObject saveFilter(JSONObject params);
	
	public JSONObject deleteFilter(JSONObject params);
	
	public JSONObject defaultFilter(JSONObject params);
	
	public JSONObject searchBugByFilter(JSONObject params);
	
	public JSONObject getReportData(JSONObject params);
	
	/**
	 * Declared without public, but interface methods are implicitly public, so this is part of the
	 * same contract; the same applies to getNewBugReprotData.
	 */
	JSONObject getProjectProcessReportData(JSONObject params);

	public JSONObject deleteBugFile(JSONObject params);
	
	public JSONObject deleteOtherBugFile(JSONObject params);
	
	public JSONObject queryFilterList(JSONObject params);	
	
	public JSONObject getBugListByFilter(JSONObject params);
	
	/**
	 * Returns the finished export as a byte array instead of writing it anywhere; the field
	 * selection comes as a JSONObject and the bugs as one String.
	 */
	public byte[] outBugExcel(JSONObject fieldObject,String bugList);	
	
	public JSONObject getBugUpOrDown(JSONObject params);
	
	/**
	 * 查询所有字段
	 * @throws Exception
	 */
	public JSONObject getBugFieldAll(JSONObject params) throws Exception;
	
	public JSONObject getComboBoxField(JSONObject params) throws Exception;
	
	/**
	 * 查询图形报表第一步：查询字段
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject getFieldReportData(JSONObject params) throws Exception;
	
	/**
	 * 根据bugid查询缺陷
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public JSONObject getBug(JSONObject params) throws Exception;
	
	public JSONObject mergeBug(JSONObject params);
	
	/**
	 * 查询图形报表第一步：查询字段
	 * @param params
	 * @return
	 */
	public JSONObject getBugFieldReportData(JSONObject params,String fieldName);
	
	/**
	 * 查询新建字段（新建字段:processState）
	 * @param params
	 * @return result
	 */
	public JSONObject getNewBugField(JSONObject params,String fieldName);
	
	/**
	 * 根据字段查询数据（新建字段:processState）
	 * @param params
	 * @return
	 */
	JSONObject getNewBugReprotData(JSONObject params, String fieldName);
	public JSONObject getNewTimeBugReprotData(JSONObject params,String fieldName);
	
	
	public JSONObject getSeriesData(JSONObject params);
	
	
	public JSONObject getTimeBugCount(JSONObject params);
	
	/**
	 * Returns nothing and may throw IOException, so the caller must handle write failures.
	 */
	public void createBugReportExecl(JSONArray headerJsonArr, JSONArray rowJsonArr, String sheetName) throws IOException;

	/**
	 * Returns a JSONArray directly, as do queryVersion, queryPlanByVersionId and
	 * queryCycleByPlanId, unlike the JSONObject wrappers elsewhere.
	 */
	public JSONArray getDefaultField(JSONObject params, String fieldName);
	
	public JSONObject getAllCustomField(JSONObject params);
	
	//用户切换项目时查询所有状态
	public JSONObject getBugStatusInfo(JSONObject params);
	//重新打开bug统计报表
	public JSONObject getBugreopenReport(JSONObject params);
	//获取缺陷列表时判断缺陷是否存在
	public JSONObject checkBugIsExist(JSONObject params);
	
	public JSONArray queryVersion(JSONObject params);
	
	public JSONArray queryPlanByVersionId(JSONObject params);
	
	public JSONArray queryCycleByPlanId(JSONObject params);
	public JSONObject updateHandPerson(JSONObject params);
	
	public JSONObject addBugDescription(JSONObject inParams);
	
	/**
	 * Takes two Integer ids instead of a JSONObject, so either can be null at the call site.
	 */
	public JSONObject addBugWorkflow(Integer bugpk, Integer workflowId);
	
	public JSONObject loadProjectRole(JSONObject inParams);
	
	public JSONObject loadUserByRole(JSONObject inParams);
	
}
