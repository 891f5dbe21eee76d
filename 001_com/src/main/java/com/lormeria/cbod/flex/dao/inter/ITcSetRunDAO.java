/*
 * Declares data-access operations for running cycles and sets. These cover listing
 * TestPlanCycleSet and TestPlanCycle records, sending HandlePlanModel runs, copying HandleTestCase
 * data, and looking up run information by case, set and cycle names. It extends IUserInfoDAO, and
 * every method declares SQLException.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface ITcSetRunDAO extends IUserInfoDAO {

	List<TestPlanCycleSet> getCycleList(String condId, Integer projectId)throws SQLException;

	List<TestPlanCycle> queryAllCycleList(Integer detailId)throws SQLException;

	/**
	 * Both send methods take a HandlePlanModel and a boolean and return an Integer. They differ
	 * only in the String and Integer that follow the model.
	 */
	Integer sendHandRun(HandlePlanModel hand, String remoteObject,Integer modelId,boolean startFrom)throws SQLException;

	Integer sendHandRunAll(HandlePlanModel hand, String compNameId,Integer typeId,boolean flag)throws SQLException;
	
	/**
	 * 获取手工执行机的CaseStep信息,及下次执行所需要的runLogId等信息
	 * @param caseId（需要传用例的GuId)
	 * @param mProjectName
	 * @param detailId
	 * @return
	 * @throws SQLException
	 */
	Object getMcmCaseBaseInfo(String caseId,String mProjectName,Integer detailId)throws SQLException;
	
	/**
	 * 通过集和周期和用例id号获取该用例的runAssignId号
	 * @param setName
	 * @param cycleName
	 * @param mProjectName
	 * @param detailId
	 * @return
	 * @throws SQLException
	 */
	JSONObject findCaseBySetAndCycle(String setName, String cycleName,String mProjectName, Integer detailId)throws SQLException;
	
	/**
	 * 把基于需求直接生成的手工用例，拷贝到runtime的手工执行机里面来，以便进行手工执行
	 * @param hand
	 * @param mProId
	 * @throws SQLException
	 */
	void copyCaseToHandRun(HandleTestCase hand,Integer mProId)throws SQLException;
	
	String getRunId(Integer id,Integer detailId)throws SQLException;
	
	/**
	 * Returns Object, like getMcmCaseBaseInfo, so callers must check the runtime type before
	 * casting.
	 */
	Object mcmCaseStepsBaseInfo(String caseId,Integer detailId)throws SQLException;

	/**
	 * Adds caseId to the set, cycle and project name arguments that findCaseBySetAndCycle takes,
	 * and likewise returns a JSONObject.
	 */
	JSONObject getNextMcmCaseBaseInfo(String caseId, String setName,String cycleName, String mprojectName, Integer detailId)throws SQLException;

	List<McmRunBaseinfo> getMcmRunBaseinfo(String id,	Integer detailId)throws SQLException;

	List<TestPlanCycleSet> getCycleInitiated(String condId, Integer detailId)throws SQLException;
}
