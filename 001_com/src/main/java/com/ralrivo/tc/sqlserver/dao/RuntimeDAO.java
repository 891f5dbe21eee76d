/*
 * Supplies the SQL Server form of the runtime DAO contract (IRuntimeDAO) on top of UserInfoDAO.
 * Every method body here is empty. Void methods return with no side effect, and the others return
 * null, 0 or false whatever their arguments, so no database, statement or session is touched.
 * Overloads that take a Connection or Statement act exactly like those that don't: the passed
 * connection is never used, committed or closed. Methods that declare `throws Exception` never
 * throw here.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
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
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Inherits from UserInfoDAO, so any state or behaviour not listed below comes from that base
 * class.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO{
    private String sourceDB;
    private String runtimeDB;
    private final Map<String, Integer> tableIndex = new HashMap<String, Integer>();
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Logger log = Logger.getLogger(RunnerDAO.class);
    protected DataSource dataSource = null;
    protected Session session = null;
    
    protected String allTableName = null;

    static Logger logger = Logger.getLogger(RuntimeDAO.class);
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Writes nothing for the set. The given connection is left as it was, so any transaction the
	 * caller opened is not affected.
	 */
	public void addCaseLog(java.sql.Connection conn, TestSet set,Integer projectid)
			throws Exception {
		
	}

	/**
	 * Leaves componentsLib and statics exactly as passed, so a caller reading them afterwards sees
	 * only what it put in itself.
	 */
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> componentsLib,
			RuntimeStatistics statics,Integer projectid) throws Exception {
		
	}

	/**
	 * Same as the overload above. The connection argument is ignored.
	 */
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> componentsLib,
			RuntimeStatistics statics,Integer projectid, Connection conn) throws Exception {
		
	}

	public void createRunLog(TestSet set,Integer projectid) {
		
	}

	public void exposeCaseData(AbstractCase ac,Integer projectid) {
		
	}

	/**
	 * Returns null rather than the TestSet passed in, so a caller that chains on the result must
	 * handle null.
	 */
	public TestSet fillSetRunState(String setName, TestSet set, Connection conn,Integer projectid)
			throws Exception {
		return null;
	}

	public TestSet fillSetRunState(String setName, TestSet set,Integer projectid)
			throws Exception {
		return null;
	}

	/**
	 * Returns null, not an empty map, so a caller must check for null before iterating.
	 */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet set,Integer projectid) {
		return null;
	}

	public Vector<RunEnvInfo> getAllRunEnvInfo(Integer projectid) throws Exception {
		return null;
	}

	/**
	 * Yields 0 for every setName and type, so a caller sees each set as having no cases.
	 */
	public int getCaseCount(String setName, String type, Integer projectid) {
		return 0;
	}

	/**
	 * Returns null, not an empty Vector, so loops over the result need a null check.
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] CASE_TYPE_ARRAY,Integer projectid)
			throws Exception {
		return null;
	}

	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] CASE_TYPE_ARRAY,
			Integer projectId, Connection conn) throws Exception {
		return null;
	}

	public Vector<AbstractCase> getCasesToRun2(Connection conn, TestSet set,
			int[] CASE_TYPE_ARRAY,Integer projectid) throws Exception {
		return null;
	}

	public int getNodeCount(String setName, String type, Integer projectid) {
		return 0;
	}

	/**
	 * Every run name resolves to null here, including names that exist.
	 */
	public RunEnvInfo getRunEnvInfo(String runName,Integer projectid) throws Exception {
		return null;
	}

	public RunEnvInfo getRunEnvInfo(String runName,Integer projectid, Connection conn) throws Exception {
		return null;
	}

	/**
	 * State 0 is returned for every run, whatever its name.
	 */
	public int getRunEnvState(String runName,Integer projectid) throws Exception {
		return 0;
	}

	/**
	 * Both getRunStatistic variants, and getRunStatistic2, return null for any RunEnvInfo.
	 */
	public RunStatistics getRunStatistic(RunEnvInfo rei,Integer projectid) throws Exception {
		return null;
	}

	public RunStatistics getRunStatistic2(RunEnvInfo rei, Connection conn,Integer projectid)
			throws Exception {
		return null;
	}

	public RunStatistics getRunStatistic2(RunEnvInfo rei,Integer projectid) throws Exception {
		return null;
	}

	public RunEnvInfo getSetRunInfo(String setName, Connection conn,
			Integer projectid, String runName) throws Exception {
		return null;
	}

	public RunEnvInfo getSetRunInfo(String setName,Integer projectid, String runName)
			throws Exception {
		return null;
	}

	public RunEnvInfo getSetRunInfo(String setName, Connection conn,Integer projectid)
			throws Exception {
		return null;
	}

	public RoleUser getUserEnterCase(String roleName, String userName,Integer projectid,String runName) {
		return null;
	}

	public RoleUser getUserEnterCase(String roleName, String userName,
			String runName,Integer projectid, Connection conn) {
		return null;
	}

	public RoleUser getUserLeaveCase(String roleName, String userName,
			Integer projectid,String runName) {
		return null;
	}

	public RoleUser getUserLeaveCase(String roleName, String userName,
			String runName,Integer projectid, Connection conn) {
		return null;
	}

	public void initComponent(ComponentTreeNode componentTreeRoot,Integer projectid) {
		
	}

	/**
	 * Returns false for any arguments, including replaceExistsDB true or false, and nothing is
	 * copied from sourceDB to runtimeDB.
	 */
	public boolean initRunTimeDB(String sourceDB, String runtimeDB, String runName,
			TestSet setToRun, String description, boolean replaceExistsDB,Integer projectid,String userName) throws Exception {
		return false;
	}

	public boolean initRunTimeDB(String sourceDB, String runtimeDB, String runName,
			TestSet setToRun, String description, boolean replaceExistsDB,Integer projectid,String userName, Connection conn)
			throws Exception {
		return false;
	}

	public boolean initTestSet2(Connection conn, TestSet testSet,Integer projectid)
	throws Exception {
		return false;
	}

	/**
	 * Every run name is reported as not planned.
	 */
	public boolean isPlanedRun(String RunName,Integer projectid) throws Exception {
		return false;
	}

	/**
	 * The String-keyed overload and the Integer-keyed one below both return null, not empty maps.
	 */
	public Map<String, RCom> loadComponentInfo(Integer projectid) throws Exception {
		return null;
	}

	public Map<Integer, RCom> loadComponentInfo(Integer projectid, Connection conn)
			throws Exception {
		return null;
	}

	public void logUnFinishedCases(List<TestSet> testsetList,Integer projectid)
			throws Exception {
		
	}

	public void loggingCoponent(ComponentTreeNode comp,Integer projectid) {
		
	}

	public void processFinishedCase(TestSet set, Integer projectid,
			boolean isRestoreDataPool, Connection conn) {
		
	}

	public void processFinishedCom(ComponentTreeNode com,
			Integer projectid, Connection conn) {
		
	}

	public void setCaseState2(AbstractCase ac, int state,Integer projectid) {
		
	}

	public void setDataportInfo(Map<String, Map<Integer, Map<String, Integer>>> dataportsInfo2) {
		
	}

	public void setRunEnvState(String runName, int statePublishing,Integer projectid) {
		
	}

	/**
	 * Returns false for every state, and no dependent state is changed.
	 */
	public boolean updateDependentState(TestSet set, AbstractCase ac,
			int state,Integer projectid) throws Exception {
		return false;
	}

	public void updateRunFinishedTime(TestSet set, String finishedTime,
			Session session,Integer projectid) {
		
	}

	public void updateStateAndDependState(AbstractCase ac, String runName, String setName,
			int state,Integer projectid) {
		
	}

	public void updateUserState(String roleName, String userName, int userState,Integer projectid) {
		
	}

	
	
	/**
	 * The given session is not stored, so the session field keeps the null from its initializer.
	 */
	public void setSession(Session session) {
		
	}

	public void getDataFromDatapool(ComponentTreeNode comp,Integer projectid) throws Exception {
		
	}

	public void restoreDataToDatapool(Integer projectId) {
		
	}

	public void removeUsedDataPkIdList(List<Integer> usedDataPkIdList) {
		
	}

	/**
	 * Neither restore overload changes anything, and the id list is left as passed.
	 */
	public void restoreDataToDatapool(Integer projectId, List<Integer> usedDataPkIdList) {
		
	}

	/**
	 * The Statement-based overload also returns null, and the statement is not executed or closed.
	 */
	@Override
	public Vector<AbstractCase> getCasesToRun2(Statement stmt,
			TestSet testSetToRun, int[] CASE_TYPE_ARRAY, Integer projectId)
			throws Exception {
		return null;
	}

	/**
	 * Returns false, and the connection and statement are both left untouched.
	 */
	@Override
	public boolean initTestSet2(Connection conn, Statement stmt,
			TestSet testSet, Integer projectId) throws Exception {
		return false;
	}

	/**
	 * The supplied map is not filled, so the caller sees only the entries it already had.
	 */
	@Override
	public void getDataPortValueForCase(ComponentTreeNode comp, Integer projectId,
			Map<String, String> map)throws Exception{
		
	}

	/**
	 * Same as getDataPortValueForCase: the map is returned to the caller unchanged.
	 */
	@Override
	public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId,
			Map<String, String> map)throws Exception {
		
	}

}
