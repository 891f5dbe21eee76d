package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.form.LogReportForm;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Execution log reports. Most queries come in pairs: one keyed by project, and one keyed by a list
 * of ids plus planCycleId.
 */
public interface IMcmReportDAO {
	public Map<Integer, List<String>> getCaseByReq(Integer projectId, Integer userId) throws SQLException;
	/**
	 * Declares no checked exception, unlike the idSet overload further down, which declares
	 * Exception.
	 */
	public List<McmCaseLogBaseinfo> getFailDem(Integer projectId, Integer planCycleId);
	public List<Map<String, String>> getReqRunDetail(int projectId, int requirementId) throws SQLException;
	public List<Map<String, String>> getCaseRunDetail(int projectId, int planId) throws SQLException;
	/**
	 * Keyed by a single id and declares nothing. The idSet overload returns the same type but
	 * declares Exception.
	 */
	public McmRunLogBaseinfo findById(Integer id, Integer projectId);
	public int getDemTotal(Integer projectId) throws SQLException;
	/**
	 * The project-only form declares SQLException; this planCycleId form declares none.
	 */
	public int getDemTotal(Integer projectId, Integer planCycleId) ;
	
	
	/**
	 * 根据版本和计划id获取所有id
	 * @param versionId
	 * @param planId
	 * @return
	 * @throws Exception 
	 */
	public List<Integer> getCondition(Integer versionId, Integer planId) throws Exception;
	
	/**
	 * 获取失败的记录  sql语句太长，有缺陷，暂时保留
	 * @param idSet
	 * @return
	 * @throws Exception
	 */
	public List<McmCaseLogBaseinfo> getFailDem(List<Integer> idSet, Integer planCycleId) throws Exception ;
	
	/**
	 * 获取用例执行时间和执行人 sql语句太长，有缺陷，暂时保留
	 * @param idSet
	 * @return
	 * @throws SQLException
	 */
	public Map<Integer, List<String>> getCaseByReq(List<Integer> idSet, Integer planCycleId) throws SQLException ;
	
	/**
	 * 获取需求执行时间和执行人 sql语句太长，有缺陷，暂时保留
	 * @param idSet
	 * @return
	 * @throws Exception
	 */
	public McmRunLogBaseinfo findById(List<Integer> idSet, Integer planCycleId) throws Exception;
	
	/**
	 * 根据版本计划id组合查询计划相关信息
	 * @param versionId
	 * @param planId
	 * @param logReportForm
	 * @throws Exception
	 */
	public void getVersionAndPlanInfo(Integer versionId, Integer planId, LogReportForm logReportForm) throws Exception;
}
