/*
 * Declares data-access operations for TestPlan, TestPlanCycle and TestPlanCycleSet records,
 * run-log lookups, AttriButeProject attribute maps and several JSON summaries keyed by a version
 * id. It extends IUserInfoDAO, so implementations also carry that interface's members. Results mix
 * typed lists, string maps, Object arrays and net.sf.json JSONArray values. Every method except
 * getPlanAndCycleByCycleId declares SQLException.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ITcPlanDAO extends IUserInfoDAO {

	List<TestPlan> loadPlan(Integer projectId)throws SQLException;

	List<TestPlan> getAllPlanVersion(Integer planId)throws SQLException;

	List<TestPlanCycle> loadCycle(Integer planId, Integer projectId)throws SQLException;
	
	TestPlan getTestPlanById(Integer planId,Integer projectId)throws SQLException;

	boolean isPlanExists(String planName,Integer mproDetailId, String version,Integer projectId)throws SQLException;
	
	boolean isPlanCycleExists(String cycleName,Integer planId,Integer planVersion,Integer projectId,Integer detailId,Integer existsId)throws SQLException;
	
	Integer addPlan(TestPlan plan,Integer mappId)throws SQLException;
	
	public void deletePlan(Integer id,String condId,Integer mappId)throws SQLException;
	
	void updatePlan(TestPlan plan,Integer mappId)throws SQLException;
	
	Integer addPlanCycle(TestPlanCycle cycle,Integer mappId)throws SQLException;

	void deleteCycle(Integer id,String condId,Integer mappId)throws SQLException;
	
	void updatePlanCycle(TestPlanCycle cycle,Integer condId)throws SQLException;
	
	List<TestPlanCycleSet> getAllSet(Integer detailId, String condId,Integer planVersion)throws SQLException;

	List<TestPlanCycleSet> getAllSetloadCycleSetList(Integer cycleId, Integer modelId)throws SQLException;

	/**
	 * Takes a list of sets and returns one List<Integer> for the whole batch. The signature does
	 * not tie the order of that list to cycleSets.
	 */
	List<Integer> addSetToCycle(List<TestPlanCycleSet> cycleSets, String condId, Integer mappId)throws SQLException;
	
	void deleteSetFromCycle(List<TestPlanCycleSet> cycleSets, Integer mappId)throws SQLException;

	String getRunId(Integer cycleId,Integer projectId)throws SQLException;

	List<Map<String,String>> getRunLogInfoByCycleId(int cycleId,int projectId)throws SQLException;

	/**
	 * pkIds is a raw List, so the compiler checks no element type and implementations must cast
	 * each element.
	 */
	List<Map<String,String>> getCaseByRunLogId(int runId,List pkIds, String condition)throws SQLException;

	int getReqNumByProjectId(int projectId)throws SQLException;
	
	/**
	 * Unlike its neighbours, this method declares no SQLException, so a database failure inside an
	 * implementation cannot reach the caller as a checked exception.
	 */
	Map<String,String> getPlanAndCycleByCycleId(Integer cycleId,Integer mappId);
	
	boolean checkCycleisUsed(Integer cycleId, Integer mmpDetailId)throws SQLException;
	
	boolean checkPlanIsUsed(Integer planId,Integer mmpDetailId)throws SQLException;

	List<Object[]> loadCycleProcess(Integer planId, Integer cycleId, Integer modelId)throws SQLException;

	/**
	 * This method and the next five share the (JSONObject param, Integer versionId) parameters and
	 * all return JSONArray, so one caller-built param object fits any of them.
	 */
	JSONArray getPlanByVersionId(JSONObject param,Integer versionId)throws SQLException;

	JSONArray countPlanCaseByVersionId(JSONObject param,Integer versionId)throws SQLException;

	JSONArray countPlanReqByVersionId(JSONObject param,Integer versionId)throws SQLException;

	JSONArray getCycleByPlanId(JSONObject param,Integer versionId)throws SQLException;

	JSONArray countCycleCaseByPlanId(JSONObject param,Integer versionId)throws SQLException;

	JSONArray countCycleReqByPlanId(JSONObject param,Integer versionId)throws SQLException;
	
	public Map<Integer, AttriButeProject> getAttributeProject(int mproDetailId,Integer mappId) throws SQLException ;

	/**
	 * Returns void, so its only output is what it changes in the map passed in or in the
	 * AttriButeProject values inside it, such as the map getAttributeProject returns.
	 */
	void getReqAttributeValue(Map<Integer, AttriButeProject> arrayList, int pk, int projectId) throws SQLException;
	
	void saveOrUpdateAttriBute(Map<Integer, AttriButeProject> attributeMap,
			int projectid,Integer mappId) throws SQLException;

	JSONArray qureyBugByVersion(List<String> list, int pk, int projectId)throws SQLException;

	List<String> qureyCycleIds(String string)throws SQLException;

	void updateCycleIdByBugId(JSONObject bugJson)throws SQLException;

	boolean checkVersionIsUsed(Integer pk, Integer projectId)throws SQLException;
	
	/**
	 * Follows deletePlan and deleteCycle in taking an id, a String condId and an Integer mappId.
	 */
	void deleteVersion(Integer versionId, String condId, Integer mappId)throws SQLException;

}
