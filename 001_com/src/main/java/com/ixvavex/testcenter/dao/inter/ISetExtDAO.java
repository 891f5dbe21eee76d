/*
 * Declares persistence for test sets: groups and leaf sets, the cases in a set and their
 * dependencies, case input and output arguments, run state and run info, and copying, cutting and
 * pasting sets. Sets are passed either as TestSet objects or as name and guid strings. Every
 * member declares Exception except the two scene methods at the end.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.util.List;
import java.util.Vector;

import net.sf.json.JSONObject;

public interface ISetExtDAO extends IUserInfoDAO {

	public List getAll(String projectName,String userName, String caseType) throws Exception;

	public boolean addGroup(String projectName, String setName) throws Exception;

	public boolean isGroupExist(String groupName, String caseName)
			throws Exception;
	
	public boolean isLeafExist(String groupName, String caseName)
	throws Exception;

	public String addLeaf(String groupName,String setName, String userGuid) throws Exception;

	public boolean removeLeaf(String groupName, String setName, String userName)
			throws Exception;

	public boolean removeGroup(String groupName, String userName)
			throws Exception;
	
	/**
	 * Overload of the two-argument isGroupExist. It takes an old and a new name, an int group guid
	 * and a user name.
	 */
	public boolean isGroupExist(String oldName, String newName,
			int groupguid, String userName) throws Exception;
	
	public TestSet fillTestSet(String groupName,String userName, TestSet set,
			String planName) throws Exception;

	/**
	 * DEP_TYPE is a type nested in ITestCaseDAO, so this call shares its dependency kinds with
	 * that interface.
	 */
	public List getCaseDepends(TestSet currentCase,
			String projectName, ITestCaseDAO.DEP_TYPE exist, String type)
			throws Exception;

	public Vector<Object> getAllExcept(Vector<String> caseinfo,
			String accessName) throws Exception;

	public void addIOArg(TestSet set, Vector<Argument> addn, String tableName)
			throws Exception;

	/**
	 * Two overloads exist. This one names the set, the user and an int caseId, while the other
	 * passes TestSet objects for the set and the nodes. Both take a parentId string last.
	 */
	public void addCaseToSet(String setName, String userName,
			int caseId, String parentId) throws Exception;

	public void addCaseToSet(TestSet type, TestSet nodes,
			String parentId) throws Exception;

	public boolean isDepNameExist(TestSet set, String depName, String type,
			String userName) throws Exception;

	public boolean removeCaseInSet(TestSet group, String set, String caseName)
			throws Exception;

	public Vector<Argument> getCaseData(TestSet set, String caseName,
			String id) throws Exception;

	public Vector<Argument> getCaseAlllData(TestSet set, String id)
			throws Exception;

	public boolean isParameterExist(TestSet set, String name, String type,
			int index, String userName) throws Exception;

	/**
	 * Parameters go by type: a TestSet, a String, the Argument vector, then the user name.
	 */
	public void replaceCaseData(TestSet typeString, String arguments,
			Vector<Argument> index, String userName) throws Exception;

	public Vector<String[]> getIOArg(TestSet set, int index, String userName)
			throws Exception;

	public void commitCaseArgToSet(TestSet sourceSet, TestSet targetSet, String userName)
			throws Exception;

	public void addCaseData(String userName,Vector<Argument> userGuid,
			String thetable) throws Exception;

	public void updateCaseInSet(TestSet group, TestSet oldSet, TestSet newSet,
			String userName) throws Exception;

	public Vector<String> getTestSetAssign(String userName, String theType,
			String userId) throws Exception;

	public boolean updateSetInfo(String guid, String author, String[] values, String runName) throws Exception;

	public boolean updateGroupDesc(String parentID, String contion, String userName) throws Exception;

	public Vector<String> getIOAssign(TestSet set, int index,
			String type, String userName) throws Exception;

	public AbstractCase getTestSetBySetName(String userID, String setName)
			throws Exception;

	public boolean updateGroupName(String oldGuid, String groupName,
			String userName) throws Exception;

	public TestSet getSetByGroup(String setName, String userName)
			throws Exception;

	/**
	 * Overload of getAllExcept that adds a languguid string before accessName and a flag string
	 * after it.
	 */
	public Vector<Object> getAllExcept(Vector<String> caseinfo,
			String languguid, String accessName, String flag) throws Exception;

	/**
	 * Overload of addIOArg(TestSet, Vector, String). This form takes an int, a name, start and end
	 * time strings, an item guid and a user name instead of an Argument vector.
	 */
	public void addIOArg(TestSet type, int arguments, String name,
			String startTime, String endTime, String ItemGuid, String userName) throws Exception;

	public boolean removeIOArg(TestSet theCaseInfo, int stage,
			String defaultValue, String name, String activeType)
			throws Exception;

	public boolean updateGroupInfo(String displaySequence, String groupName,
			String username, String groupGuid) throws Exception;

	public RunEnvInfo getSetRunInfo(String setName, String userName)
			throws Exception;

	public TestSet getSetSet(String name, String parentName, String type)
			throws Exception;

	/**
	 * Two overloads exist: this one starts from a TestSet and a plan name, the one below from a
	 * RunEnvInfo and a table string. Both return a TestSet.
	 */
	public TestSet fillSetRunState(TestSet set, String planName)
			throws Exception;

	public boolean checkRunName(String planName, String userName)
			throws Exception;

	public TestSet fillSetRunState(RunEnvInfo runInfo, String theTab)
			throws Exception;

	/**
	 * pasteSet and cutSet both return a String array and both take a type and a query string last.
	 */
	public String[] pasteSet(String oldName, String theUser, String setName,
			String newName, String type, String query) throws Exception;

	public String[] cutSet(String name, String groupName, String groupguid,
			String type, String query) throws Exception;

    public boolean removeCaseInSetInfo(TestSet type, String componentKey, String codeView) throws Exception;

	public String addSetDuplicate(String theKey, String username,String groupId) throws Exception;

	public void addSetToSet(String guids, String original, String node)
			throws Exception;
	
	/**
	 * The List<TestSet> returned here is the type addSceneCaseToSet takes first. That method also
	 * takes scene case rows as String arrays and the scene JSON.
	 */
	public List<TestSet> queryCaseBySceneId(JSONObject scene);

	public String addSceneCaseToSet(List<TestSet> set,List<String[]> sceneCase,JSONObject json);

}
