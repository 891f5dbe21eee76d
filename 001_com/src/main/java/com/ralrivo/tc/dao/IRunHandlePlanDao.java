/*
 * Declares operations for fetching cases and plan sets, inserting handled test cases and case
 * steps, looking up a plan run id, and deleting case, step and run records. Several operations
 * come as a pair, one of which also takes a caller-supplied Connection.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.util.List;

/**
 * 计划执行接口，作用在于处理系统中计划执行的有关请求
 * 
 *
 */
public interface IRunHandlePlanDao  extends IDAO {
	String getTestPlanSet(TestSet testSet, String namePlan);
	List getCaseOrPlanSet(String namePlan,Integer id,HandlePlanModel planModel,
			String desPlan,Connection connection);
	List getCase(HandleTestCase testCase, String namePlan, Connection connection);
	String sendHandlerTestDate(TestSet entity, HandlePlanModel planModel,
			String namePlan);
	void insertHandleTest(HandleTestCase testCase, String namePlan,
			Connection connection);
	String selectPlanRunId(HandlePlanModel planModel, String namePlan);
	List getManualCaseSteps(String namePlan, String namedesplan,
			String namedesplanManage, String desplanid, Connection connection);
	void insertCaseSteps(List list, String desplan, Connection connection);
	List getMcmCaseBaseinfoCaseId(String desplan, Connection connection,
			String caseType);
	void deleteMcmRunBaseInfoData(String desplan, Connection connection,
			String runid);
	void deleteMcmCaseBaseInfoData(String desplan, String plandesbyidplan);
	void deleteMcmCaseStepsBaseInfo(String desplan, String plandesbyidplan);
	void deleteAllMcmCaseInfo(String namePlan, String desplanCaseId);
	/**
	 * Places the Connection between the plan name and the case id; the other deleteAllMcmCaseInfo
	 * takes only those two strings.
	 */
	void deleteAllMcmCaseInfo(String namePlan, Connection connection,
			String desplanCaseId);
	String sendHandlerTestDate(TestSet entity, HandlePlanModel planModel,
			Connection connection, String namePlan);
	/**
	 * Only this selectPlanRunId form declares Exception; the connection-free form and every other
	 * method here declare no checked exception.
	 */
	String selectPlanRunId(HandlePlanModel planModel, Connection connection,
			String namePlan) throws Exception;
}
