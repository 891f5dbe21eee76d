package com.lormeria.cbod.flex.mc.service.inter;

import com.ixvavex.manualtest.form.LogReportForm;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface AutoRunListService {

	/**
	 * 查询本项目的自动化任务列表
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject findAll(JSONObject obj);

	/**
	 * 取得任务的基本信息
	 * 
	 * @param obj
	 * @param caseFilePath
	 * @return
	 */
	JSONObject getRunDetailInfo(JSONObject obj, String caseFilePath);

	/**
	 * 取得任务的所有用例信息，不包含step的详细信息
	 * 
	 * @param runId
	 * @param caseFilePath
	 * @return 简要用例信息的集合
	 */
	JSONArray getRunReqDetail(Integer runId, String caseFilePath);

	/**
	 * 获取任务中已删除的用例集合
	 * 
	 * @param runId
	 */
	JSONArray getRunCaseDetail(int runId, String caseFilePath);

	/**
	 * 根据任务id和用例id获取该用例所有运行日志
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject getCaseLogByRunTable(JSONObject obj);

	public JSONObject getRunLogInfos(JSONObject obj) throws SQLException;

	public byte[] getImgByteByName(JSONObject obj) throws SQLException;

	/**
	 * 根据任务id和实际tabname获取用例Id
	 * 
	 * @param obj
	 * @return
	 */
	JSONObject getCaseIdByTableName(JSONObject obj);

	public JSONObject getRunDependComByRunCase(JSONObject obj);

	JSONObject deleteAutoLog(JSONObject obj);

	/**
	 * 根据用例集Id和轮次id查看任务执行详细情况
	 * 
	 * @param setId
	 * @param cycleId
	 * @param loginName
	 * @return
	 */
	public JSONObject getRunDetailInfoBycle(Integer setId, Integer cycleId,
			String loginName);

	/**
	 * 根据用例集Id和轮次id 生产为执行详情 展示给客户端
	 * 
	 * @param setId
	 * @param cycleId
	 * @return
	 */
	public JSONObject getRunDetailInfoByCycle(Integer setId, Integer cycleId);

	/**
	 * 执行的任务中，根据用例id删除任务中的用例信息
	 * 
	 * @param aCaseTableInfo
	 * @param aPkCaseId
	 * @param aPkRunId
	 */
	public JSONObject deleteRunCaseInfo(String aCaseTableInfo,
			Integer aPkCaseId, String aPkRunId);

	/**
	 * 根据用例集Id和轮次id 生产为执行详情 写入到Excel导出
	 * 
	 * @param setId
	 * @param cycleId
	 * @return
	 */
	public LogReportForm getRunDetailInfoByCycleForOut(Integer setId,
			Integer cycleId);
}
