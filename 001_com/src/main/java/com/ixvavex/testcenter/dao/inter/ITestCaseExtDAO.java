/*
 * Declares a data-access contract that also inherits every method of IUserInfoDAO, so an
 * implementation must provide both sets. Many of its methods are keyed by a project identifier
 * plus a query string, a group or case name, or a TestSet. TestSet is both returned by several
 * lookups and taken as input by the component, argument and dependency methods, so those two
 * groups of calls exchange the same object type. Results come back as TestSet, Vector, String
 * arrays, JSONObject, or raw List and Map types whose element types are not declared.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * 测试用例相关功能接口
 * 
 */
public interface ITestCaseExtDAO extends IUserInfoDAO {

	/**
	 * The final modifiers on these parameters do not bind implementations, since Java lets an
	 * implementing method drop or add final on its own parameters.
	 */
	boolean isGroupExist(String parentId, String groupName, final String qstr, int jurisdiction, final String projectId) throws Exception;

	/**
	 * This overload takes a parent id and a description and returns a JSONObject, while the
	 * two-argument overload below returns only a boolean, so callers choose by how much they pass
	 * and what they need back.
	 */
	JSONObject addGroup(String projectId, String groupParentId, String groupName, String groupDesc) throws Exception;

	boolean addGroup(String projectId, String groupName) throws Exception;

	TestSet getCaseInfoByCaseName(final String caseName, final String projectId) throws Exception;

	/**
	 * Differs from the two-argument form only by the extra database string, which lets the same
	 * lookup be aimed at a named database.
	 */
	TestSet getCaseInfoByCaseName(final String caseName, final String projectId, final String database) throws Exception;

	boolean removeGroup(final String projecId, final String groupParentId, String groupName) throws Exception;

	String addLeaf(final String projecId, final String groupParentId, final String qstr, final String groupName)
			throws Exception;

	boolean removeLeaf(final String projectId, final String groupParentId, final String qstr) throws Exception;

	boolean updateGroupDesc(final String projecId, final String qstr, final String groupDesc) throws Exception;

	boolean updateCaseInfo(final String projectId, final String oldCaseName, final String[] nodeAttr,
			final String groupDesc) throws Exception;

	TestSet fillTestCase(final String projectId, String qstr, final TestSet tSet, String user) throws Exception;

	void addComponentToCase(final TestSet tSet, final String projectId, final String caseName,
			final String componentName, final String componentDesc, final String clazzGenNeedName,
			final Vector<String> clazzNameList, final String user, final String nodeAttr) throws Exception;

	/**
	 * Takes two ComponentTreeNode values, crt and ncrt, in that order, so swapping the arguments
	 * still compiles but passes the nodes the other way round.
	 */
	boolean updateComponentInCase(final TestSet tSet, final ComponentTreeNode crt, final ComponentTreeNode ncrt,
			final String projectId, final Vector<String> clazzNameList, final String user) throws Exception;

	/**
	 * The project id is an int here, unlike the String used by most methods, so callers holding a
	 * String id must convert it first.
	 */
	List removeManualCase(final int projectId, final String caseName) throws Exception;

	/**
	 * testCaseList is a raw List, so its element type is not checked at compile time and the
	 * implementation must cast each element.
	 */
	boolean saveManualCaseOfCase(final TestSet tSet, final List testCaseList, final String caseName) throws Exception;

	Vector<Argument> getCaseData(final TestSet tSet, final String projectId, final String clazzId) throws Exception;

	Vector<Argument> getCaseAllData(final TestSet tSet, final String method) throws Exception;

	void addIOArg(final TestSet tSet, final Vector<Argument> args, final String projectId, final String method)
			throws Exception;

	/**
	 * Unlike the Vector<Argument> overload above, this form passes one argument as separate
	 * strings and takes an int matchMode but no projectId or method.
	 */
	void addIOArg(final TestSet tSet, final int matchMode, final String argNameOrValue, final String argName,
			final String argType, final String argValue, final String argDesc, final String argNotNull)
			throws Exception;

	/**
	 * matchMode is a plain int shared with getIOArg, getIOAssign and the second addIOArg, so no
	 * range is enforced by the compiler and callers must use the same values across these calls.
	 */
	boolean removeIOArg(final TestSet tSet, final int matchMode, final String name, final String projectId,
			final String method) throws Exception;

	List getAllParamsFromDefine(String qstr) throws Exception;

	Vector<String[]> getIOArg(final TestSet tSet, final int matchMode, final String method) throws Exception;

	Vector<Object> getAllExcept(Vector<String> roleIDs, String projectId) throws Exception;

	Vector<Object> getAllExcept(Vector<String> roleIDs, final String projectId, String qstr) throws Exception;

	Vector<Role> getAllRoleUsers(final String projectId) throws Exception;

	boolean removeCaseInSet(final TestSet tSet, final String projectId, final String clazzId) throws Exception;

	Map<String, String> getAllCaseParamsFromDefine(TestSet tSet, String name) throws Exception;

	List getAll(String projectID, String qstr, String userName) throws Exception;

	TestSet getCaseByGroup(final String projectID, final String groupName) throws Exception;

	/**
	 * Uses the DEP_TYPE type nested in ITestCaseDAO, which is this interface's only tie to
	 * ITestCaseDAO, since it does not extend that interface.
	 */
	List<AbstractCase> getCaseDepends(TestSet tSet, String groupName, ITestCaseDAO.DEP_TYPE pro, String name) throws Exception;

	Vector<String> getIOAssign(TestSet tSet, int matchMode, String argNameOrValue, String method) throws Exception;

	void replaceCaseData(final TestSet tSet, final String projectId, final Vector<Argument> args, final String method)
			throws Exception;

	void replaceCaseAllData(final TestSet tSet, final Vector<Argument> args, final String method) throws Exception;

	List getManualCase(String projectId, String qstr, String projectName) throws Exception;

	/**
	 * The id is a boxed Integer here and in the two declarations below, so null can be passed,
	 * whereas the int-id methods cannot receive null.
	 */
	List getCaseDesigner(Integer id, String projectId) throws Exception;

	List getCaseDepend(Integer id, String projectId) throws Exception;

	List getCaseIO(Integer id, String projectId) throws Exception;

	List getAllCaseByRq(String projectId, int id, String user) throws Exception;

	boolean isLeafExist(final String projectId, final String groupParentId, final String qstr) throws Exception;

	boolean updateGroupName(final String projectId, String oldName, String newName) throws Exception;

	boolean updateGroupInfo(String queryStr, String oldName, String description, String userName) throws Exception;

	ComponentTreeNode returnComponentDep(final TestSet tSet, final String projectId, final String paramQstr)
			throws Exception;

	boolean isDepNameExist(TestSet tSet, String clazzId, String desName, String first) throws Exception;

	boolean isParameterExist(TestSet tSet, String qstr, String clazzId, int modelMode, String desName) throws Exception;

	/**
	 * Returns a String array and takes both a target query string and a source query string, so
	 * the argument order matters even though every parameter here is a String apart from the final
	 * ts.
	 */
	String[] pasteCase(String qstr, String groupName, String caseName, String sourceQstr, final String ts,
			String projectId) throws Exception;

	String[] cutCase(String qstr, String groupName, String caseName, final String ts, String projectId)
			throws Exception;

	TestSet getManualCaseForPrecondition(final String projectId, String oldCaseName) throws Exception;

	boolean isCaseExist(final String projectId, final String groupParentId, final String qstr, int jurisdiction,
			final String user) throws Exception;

	void AuditingCase(String auditingStr, String userName, String oldCaseName, String projectId) throws Exception;

	boolean caseIsAudited(String oldCaseName, String userName) throws Exception;

	void updatePrecondition(final String projectId, String oldCaseName, String precondition) throws Exception;

	List getAllCaseForDelete(String projectID, String qstr, String userName) throws Exception;

	String deleteAllSelectedCases(String realPath, String qstr, String projectID) throws Exception;

	/**
	 * Declares only SQLException, so implementations may not throw other checked exceptions from
	 * it; the date is passed as an int.
	 */
	void addUserToAuditing(String[] asList, String qstr, String projectId, int date, int userFlag) throws SQLException;

	List queryReqReviewItems(String projectId, int progressId, Integer userId) throws Exception;

	List queryCaseReviewItemsById(Integer caseId, int progressId, Integer userId) throws Exception;

	void reviewReqItems(JSONObject items, int userId) throws Exception;

	Map getAuditedUsers(String projectId, int progressId) throws SQLException;

	void deleteReqItems(JSONObject items, String projectId) throws Exception;

	List queryCaseTask(int projectId, int userId) throws Exception;

	Map queryCaseData(String projectId, String groupId) throws SQLException;

	void batchReviewCaseItems(JSONObject items, int userId) throws Exception;

	List queryCaseInfo(int projectId, String userName) throws Exception;

	String[] getCaseInfoById(int caseId, String projectId) throws SQLException;

	boolean uploadFilePath(JSONObject filePath) throws SQLException;

	JSONObject queryFilePath(int id, int progressId, int userId) throws SQLException;

	/**
	 * Declares no checked exception, so an implementation must catch or wrap any checked failure;
	 * the same holds for getCaseIdBySceneId.
	 */
	boolean deleteUploadFile(JSONObject params);

	List<String> getCaseIdBySceneId(int sceneId, int progressId);

	/**
	 * Takes a List of raw Map values, so keys and values reach the implementation unchecked and
	 * must be cast.
	 */
	void deleteUpLoadFile(List<Map> list) throws SQLException;

	List<Map> getFilebySceneId(Map condition) throws SQLException;

	/**
	 * Unlike deleteUpLoadFile, the maps here are typed Map<String, String>, so callers can only
	 * pass string entries.
	 */
	void addUpLoadFile(List<Map<String, String>> list) throws SQLException;

	Map<String, String> getSceneFile(Map<String, String> entity) throws SQLException;

	List<Map> loadUploadFiles(int caseId, int projectId, int userId) throws SQLException;

	/**
	 * Both the parameter and the result are plain Object, so the caller must know the concrete
	 * types and cast the result.
	 */
	Object queryCaseVieSponsor(Object object) throws SQLException;

}
