package com.ralrivo.tc.dao;

import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.hibernate.Session;

/**
 * Run-time data access in which nearly every method takes an Integer runId. The two
 * loadComponentInfo forms return different key types: Map<String, RCom> without a Connection and
 * Map<Integer, RCom> with one. The two getUserEnterCase forms move caseName from last to third
 * position. In getRunStatistic2 and processFinishedCom, the parameter named statement is a
 * Connection.
 */
public interface IRuntimeDAO extends IDAO {

	/**
	 * @param name
	 * @param runId
	 * @return
	 * @throws Exception
	 */
	int getRunEnvState(String name, Integer runId) throws Exception;

	/**
	 * @param runId
	 * @return
	 * @throws Exception
	 */
	Vector<RunEnvInfo> getAllRunEnvInfo( Integer runId) throws Exception;

	/**
	 * @param name
	 * @return
	 * @throws Exception 
	 */
	boolean isPlanedRun(String name, Integer runId) throws Exception;

	/** 
	 * @param planName
	 * @param runId
	 * @return
	 * @throws Exception 
	 */
	RunEnvInfo getRunEnvInfo(String planName, Integer runId)
			throws Exception;

	/** 
	 * @param planName
	 * @param runId
	 * @param connection
	 * @return
	 * @throws Exception 
	 */
	RunEnvInfo getRunEnvInfo(String planName, Integer runId, Connection connection)
			throws Exception;

	/**
	 * @param planName
	 * @param connection
	 * @param runId
	 * @param string
	 * @return
	 * @throws Exception
	 */
	RunEnvInfo getSetRunInfo(String planName, Connection connection,
			Integer runId, String string) throws Exception;

	/**
	 * @param runID
	 * @param testSet
	 * @return
	 * @throws Exception
	 */
	boolean initRunTimeDB(String planName, String runID, String planId,
			TestSet testSet, String envDesc, boolean plan, Integer runId,
			String desc) throws Exception;

	/**
	 * Takes both a String runID and an Integer runId as separate arguments. The boolean in sixth
	 * position is named update here and plan in the form without a Connection. The Connection
	 * comes last.
	 */
	boolean initRunTimeDB(String planName, String runID, String planId,
			TestSet testSet, String envDesc, boolean update, Integer runId,
			String desc, Connection connection) throws Exception;

	/**
	 * @param set
	 * @param abstractCase
	 * @param i
	 * @param runId
	 * @throws Exception
	 */
	boolean updateDependentState(TestSet set, AbstractCase abstractCase, int i, Integer runId)
			throws Exception;

	/**
	 * @param runId
	 */
	void initComponent(ComponentTreeNode node, Integer runId);

	/**
	 * @param runId
	 */
	void exposeCaseData(AbstractCase testCase, Integer runId);

	/**
	 * @param runId
	 * @return
	 */
	RoleUser getUserEnterCase(String projectName, String objectId, Integer runId, String caseName);

	/**
	 * @param projectName
	 * @param conn
	 * @return
	 */
	RoleUser getUserEnterCase(String projectName, String roleName, String caseName, Integer runId,
			Connection conn);

	/**
	 * @param state
	 * @param runId
	 */
	void setRunEnvState(String projectName, int state, Integer runId);

	/**
	 * @param runId
	 * @return
	 */
	RoleUser getUserLeaveCase(String projectName, String roleQName, Integer runId, String caseName);

	/**
	 * @param conn
	 * @return
	 */
	RoleUser getUserLeaveCase(String projectName, String roleQName, String caseName, Integer runId,
			Connection conn);

	/**
	 * @param connection
	 * @param runId
	 * @return
	 */
	TestSet fillSetRunState(String planName, TestSet rootSet,
			Connection connection, Integer runId) throws Exception;

	/**
	 * @param data
	 * @param conn
	 * @param runId
	 * @throws Exception
	 */
	void addCaseLog(Connection conn, TestSet data, Integer runId) throws Exception;

	/**
	 * @param state
	 * @param runId
	 */
	void updateUserState(String planName, String impor, int state, Integer runId);

	/**
	 * @param runId
	 * @return
	 * @throws Exception
	 */
	RunStatistics getRunStatistic(RunEnvInfo runEnvInfo, Integer runId)
			throws Exception;

	/**
	 * @param runId
	 * @throws Exception
	 */
	void logUnFinishedCases(List<TestSet> runCaseSetList, Integer runId)
			throws Exception;

	/**
	 * @throws Exception 
	 */
	void analyzeRunEnv(TestSet set, Map<Integer, RCom> componentMap, RuntimeStatistics runtimeStatic, Integer runId)
			throws Exception;

	/**
	 * @param rootSet
	 * @param runStatics
	 * @param conn
	 * @param runId
	 */
	void analyzeRunEnv(TestSet rootSet, Map<Integer, RCom> componentMap,
			RuntimeStatistics runStatics, Integer runId, Connection conn)
			throws Exception;

	/**
	 * @param runId 
	 * @return
	 */
	Map<String, RCom> loadComponentInfo(Integer runId) throws Exception;

	/**
	 * @param conn
	 * @param runId
	 * @return
	 */
	Map<Integer, RCom> loadComponentInfo(Integer runId, Connection conn)
			throws Exception;

	/**
	 * @param dbName
	 * @param qu
	 * @param runId
	 * @return
	 */
	int getNodeCount(String dbName, String qu, Integer runId);

	/**
	 * @param dbName
	 * @param qu
	 * @param runId
	 * @return
	 */
	int getCaseCount(String dbName, String qu, Integer runId);

	/**
	 * @param testSet
	 * @param runId
	 * @throws Exception
	 */
	Vector<AbstractCase> getCasesToRun1(TestSet testSet, int[] rIds, Integer runId) throws Exception;
	
	/**
	 * Connection form of getCasesToRun1, which also takes the int[] rIds. getCasesToRun2 instead
	 * takes a Statement as its first argument.
	 */
	Vector<AbstractCase> getCasesToRun1(TestSet testSet, int[] rIds, Integer runId, Connection connection) throws Exception;

	/**
	 * @param runId
	 */
	void createRunLog(TestSet set, Integer runId);

	/**
	 * @param statement
	 * @param runId 
	 * @return
	 * @throws Exception
	 */
	RunStatistics getRunStatistic2(RunEnvInfo runEnv, Connection statement,
			Integer runId) throws Exception;

	/**
	 * @param testCase
	 */
	void setCaseState2(AbstractCase testCase, int i, Integer runId);

	/**
	 * @param node
	 * @param runId
	 * @param statement
	 */
	void processFinishedCom(ComponentTreeNode node, Integer runId, Connection statement);

	/**
	 * @param statement
	 * @param runId
	 */
	void processFinishedCase(TestSet set, Integer runId, boolean condition, Connection statement);

	/**
	 * @param testCase 
	 * @param state
	 * @param runId
	 * @param projectName
	 * @param userName2
	 */
	void updateStateAndDependState(AbstractCase testCase, String projectName, String userName2, int state,
			Integer runId);

	/**
	 * Returns void and declares no checked exception.
	 */
	void loggingCoponent(ComponentTreeNode node, Integer runId);

	/**
	 * @param runId
	 */
	Map<String, String> getAllCaseParamsFromDefine(TestSet set, Integer runId);

	/**
	 * @param databaseName
	 * @param transferSet
	 * @param runId
	 * @throws Exception 
	 */
	TestSet fillSetRunState(String databaseName, TestSet transferSet,
			Integer runId) throws Exception;

	/**
	 * @param runId
	 * @return
	 * @throws Exception 
	 */
	RunStatistics getRunStatistic2(RunEnvInfo runEnvInfo, Integer runId)
			throws Exception;

	/**
	 * @param databaseName
	 * @param qu3
	 * @param runId
	 * @return
	 * @throws Exception 
	 */
	RunEnvInfo getSetRunInfo(String databaseName, Integer runId, String qu3)
			throws Exception;

	/**
	 * @param databaseName
	 * @param connection
	 * @param runId
	 * @return
	 * @throws Exception 
	 */
	RunEnvInfo getSetRunInfo(String databaseName, Connection connection,
			Integer runId) throws Exception;

	/**
	 * @param conn
	 * @param statement2
	 * @param rootSet
	 * @param runId 
	 * @throws Exception 
	 */
	boolean initTestSet2(Connection conn, Statement statement2, TestSet rootSet,
			Integer runId) throws Exception;

	/**
	 * @param testSet
	 * @param stmt
	 * @param runId
	 * @throws Exception 
	 */
	Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet testSet, int[] runScriptId, Integer runId) throws Exception;

	/**
	 * @param rootSet
	 * @param databaseName 
	 * @param planID 
	 */
	void updateRunFinishedTime(TestSet rootSet, String databaseName, Session session, Integer planID);

	/**
	 * @param dataportInfo
	 */
	void setDataportInfo(Map<String, Map<Integer, Map<String, Integer>>> dataportInfo);

	/**
	 * @throws Exception
	 */
	void  getDataFromDatapool( ComponentTreeNode comLevel, Integer runId, Map<String, String> dataportInfo) throws Exception;
	
	/**
	 * @param runId
	 */
	void  restoreDataToDatapool(Integer runId);
	/**
	 * @param runId
	 */
	void  restoreDataToDatapool(Integer runId, List<Integer> numberList);

	/**
	 * @param runId
	 * @throws Exception
	 */
	void getDataPortValueForCase( ComponentTreeNode acSet, Integer runId, Map<String, String> dataPortInfo)
			throws Exception;
	
	

}
