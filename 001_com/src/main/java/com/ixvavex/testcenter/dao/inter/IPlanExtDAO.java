/*
 * Declares test plan persistence on top of IUserInfoDAO: creating, listing and removing plans, and
 * managing the test sets and case arguments inside a plan. It also covers run logs, run statistics
 * and the roles bound to a set. Plans and sets are addressed by name strings, with a few string
 * ids. The role methods declare SQLException, while the others declare Exception or nothing.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.plan.TestPlan;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IPlanExtDAO extends IUserInfoDAO {

	public boolean isPlanExists(String planName, String userName);

	/**
	 * Takes and returns json-lib objects, so callers here work with net.sf.json types rather than
	 * TestPlan.
	 */
	public JSONArray getTestPlanByName(JSONObject object) throws Exception;

	JSONObject addPlan(String theName, String userName, String description)
			throws Exception;

	public Vector<TestPlan> getAll(String userName);

	public boolean removePlan(String planName, String username,
			String projectName);

	/**
	 * Two overloads share this name. This one takes a person id and a date string and returns a
	 * boolean. The other takes a HandlePlanModel and a user name and returns a String.
	 */
	public boolean sendHandlerTestDate(String planId, String personId,
			String date);

	public TestPlan selectedPlanChanged(TestPlan plan, String userName);

	public Vector<RunEnvInfo> getRunLog(String planName);

	public Vector<Object> getAllExcept(Vector<String> names, String userName);

	public Vector<Argument> getCaseData(String setName, String caseName,
			String planName);

	public void removeTestSet(String name, String planName, String ip)
			throws Exception;

	public boolean replaceCaseData(String typeString,
			Vector<Argument> arguments, int index, String planName);

	public Vector<String[]> getIOArg(int index, String projectName,
			String planName);

	public String updataPlanInfo(String yname, String yaddress,
			int yperformdate, String yuser);

	public void addIOArg(Vector<Argument> arguments, String projectName,
			String planName);

	public TestPlan getCurrentTestPlan(String userName);

	public TestSet fillSetRunState(RunEnvInfo runInfo, String userName)
			throws Exception;

	/**
	 * Overload of getRunLog(planName) that also takes the user name. Unlike that form, it declares
	 * Exception.
	 */
	public Vector<RunEnvInfo> getRunLog(String planName, String userName)
			throws Exception;

	public RunEnvInfo getSetRunInfo(String planName, String setName, String id,
			String userName) throws Exception;

	public RunStatistics getRunStatistic2(RunEnvInfo runInfo, String userName)
			throws Exception;

	public String selectPlanRunId(String userName, String name, String theUser);

	public void deleteAllMcmCaseInfo(String planname, String username);

	public String sendHandlerTestDate(String planId, HandlePlanModel plan,
			String userName);

	public void addTestSet(String planname, String name, String username,
			String cuzzp) throws Exception;

	void saveSetSequence(String[] strArray, String planname, String userName)
			throws SQLException;

	List loadSetRoleList(String planName, String setName) throws SQLException;

	List getAvaliableNodeInfo(String planName, String setName, String type,
			String runName, String userName) throws SQLException;

	/**
	 * The role values arrive as a two-dimensional String array. loadSetSelectedRoles and
	 * deleteSetRole take the same plan, set, run name and type strings, but without the user name.
	 */
	void addRoleToComponent(String[][] values, String planName,
			String setName, String runName, String type, String userName)
			throws SQLException;

	List loadSetSelectedRoles(String planName, String setName, String runName,
			String type) throws SQLException;

	void deleteSetRole(String planName, String setName, String runName,
			String type) throws SQLException;

	public TestSet querySetList(String setName, String id) throws Exception;

	/**
	 * Returns raw Map rows, whereas getCaseData returns typed Argument values for a single named
	 * case.
	 */
	List<Map> getCaseDataByName(String planName, String setName, String runName);
}
