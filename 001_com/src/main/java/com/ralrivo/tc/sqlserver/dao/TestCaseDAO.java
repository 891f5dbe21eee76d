/*
 * Implements ITestCaseDAO on top of TestDAO with methods that do no database work: every body here
 * is either empty or returns a constant null, false or 0, whatever arguments it gets. None of the
 * Connection, Statement or PreparedStatement parameters is read, committed or closed, so the
 * caller keeps ownership of them and must release them itself. Callers therefore have to treat a
 * null collection, a false flag or a zero count from this class as the normal result, and every
 * void update leaves the database unchanged.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.TreeNode;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

public class TestCaseDAO extends TestDAO implements ITestCaseDAO{

	/**
	 * Takes no action for any table name or role; the declared Exception is never thrown from this
	 * body.
	 */
	public void setComponentRole(String tableName, String role, Connection conn, String projectid)
			throws Exception {
		
	}

	/**
	 * Leaves the audit state unchanged whatever state, operator and setName are passed.
	 */
	public void AuditingCase(String state, String operator, String setName,
			Connection conn, String projectid) throws Exception {
		
	}

	/**
	 * Answers false for every project and case name, so a caller checking the flag sees the
	 * requirement status as not updated.
	 */
	public boolean updateReqStatus(Connection conn,String projectid, String caseName) {

		return false;
	}



	/**
	 * This overload and the next two all return null, not an empty Vector, so callers must check
	 * for null before iterating.
	 */
	public Vector<Object> getAllExcept(Vector<String> except, String projectId) {
			
			return null;
	}

	/**
	 * Differs from the overload above only by the extra Connection, which is left open and unused.
	 */
	public Vector<Object> getAllExcept(Vector<String> except, Connection conn, String projectId) {
			
			return null;
	}

	
	/**
	 * Nothing is written for the precondition; the table keeps whatever value it had.
	 */
	public void updatePrecondition(String precondition, String tableName,
			Connection conn, String projectid) throws Exception {
		
	}

	
	public void updateRqid(String tablename, String casename, int reqid ,Connection conn, String projectid) {
		
	}

	
	/**
	 * Yields 0 for every scename and never reads conn.
	 */
	public int getNextRQId(Connection conn, String scename) {
		
		return 0;
	}

	
	
		
	public void deleteRqid(String casename,Connection conn, String projectid) {
		
	}

	
	/**
	 * Returns a null Integer, not 0; unboxing it into an int throws NullPointerException.
	 */
	public Integer getCaseIdByTableName(String tableName,Statement stmt, String projectid) throws SQLException{
		
		return null;
	}

	
	
	/**
	 * No Argument rows are loaded for ts; the result is null rather than an empty Vector.
	 */
	public Vector<Argument> getCaseAllData(Connection conn,TestSet ts,String projectid)
			throws Exception {
		
		return null;
	}
	
	/**
	 * Both getAll overloads return null instead of a map of tree nodes to sets.
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectId)
			throws Exception {
		
		return null;
	}

	public void addLeaf(String group, String name, String table,String projectId)
			throws Exception {
		
	}
	
	/**
	 * Returns null rather than a group id, and testCase is not inspected.
	 */
	public String addGroup(String parentId, String group, String path,
			JSONObject testCase, Connection connection, String projectId)
			throws Exception {
		
		return null;
	}

	
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection connection, String nodePath, String projectId)
			throws Exception {
		
		return null;
	}

	
	/**
	 * Reports false and leaves deleteNodeList untouched, so the caller's list has the same
	 * contents after the call.
	 */
	public boolean removeCaseGroup(String group, String path,List<String> deleteNodeList,Connection connection, String projectId)
			throws Exception {
		
		return false;
	}

	
	public void updateRefleshRelation(String target, String dependObj,
			String dependName, int state, int type, Statement stmt,String projectId)
			throws SQLException {
		
	}

	
	/**
	 * Returns a null array; indexing into it throws NullPointerException.
	 */
	public String[] getCaseInfoById(int pkId, Connection conn, String projectid)
			throws SQLException {
		
		return null;
	}

	public Map getNoBoundTreeNodeByGroup(String node, String nodePath,
			Connection connection, String projectId) throws Exception {
		
		return null;
	}
	
	public boolean caseIsAudited(String tableName,Connection conn, String projectId)
			throws Exception {
		
		return false;
	}
	

	/**
	 * Adds nothing to nodeList; the list the caller passes in comes back as it went in.
	 */
	public void getExitNodeByReqName(List<String> nodeList,Connection connection, String projectId) throws SQLException {
		
	}

	public List<TreeNode> getTreeNode(Connection connection, String groupName, String caseName, String projectId) throws SQLException {
		
		return null;
	}
	
	/**
	 * isGroupExist and isCaseExist both answer false for every operation code, so an existence
	 * check built on them never finds a match.
	 */
	public boolean isGroupExist(String parentId, String group, String caseName,
			int operation, Connection connection, String projectId) {
		
		return false;
	}

	public boolean isCaseExist(String tableName, String newGroup,String newName, int operation, Connection connection, String projectId) {
		
		return false;
	}

	/**
	 * Inserts nothing for users; the array, the date and the type flag are ignored.
	 */
	public void addUserToAuditing(String users[], int ai, Date date, int projectId, Connection connection, int type) throws SQLException{
		
	}
	
	public String getTableName(String table, String name,Connection connection, String projectId)
			throws SQLException {
		
		return null;
	}

	
	public Map getTreeNodeByGroup(String node, String nodePath,
			Connection connection, String projectId) {
		
		return null;
	}


	
	/**
	 * Of the three addGroup overloads, this one and the two-argument one return false, while the
	 * six-argument one returns null.
	 */
	public boolean addGroup(String group, Connection conn, String projectId)
			throws Exception {
		
		return false;
	}


	
	public boolean addLeaf2(String mailTo, String precondition,
			String stepdesc, Connection conn, String projectId)
			throws Exception {
		return false;
	}


	/**
	 * Deletes nothing and returns false for any type and date string.
	 */
	public boolean removeManualCase(int type, String date, String mailTo,
			Connection conn, String projectId) {
		return false;
	}


	public TestSet getCaseInfoByCaseName(String group, Connection conn, String projectId) {
		return null;
	}


	/**
	 * No rows are reparented; oldPath and newPath are neither compared nor checked.
	 */
	public boolean updateCaseParent(String oldPath, String newPath,	Connection conn, String projectId) throws Exception {
			
		return false;
	}


	public boolean copyManualCase(String fileRealPath, String userName,	String projectName, Connection conn, int typeFlag) throws Exception {
		 return false;
	}


	/**
	 * Neither save variant parses strs, so the declared NumberFormatException cannot come from
	 * these bodies.
	 */
	public boolean saveManualCaseOfCasex(List strs, String user,	String prcondition, Connection conn, String type) throws NumberFormatException, SQLException {
	 
	 return false;
	}

	public boolean saveManualCaseOfCase(ArrayList strs, String user,		String prcondition, Connection conn, String type) throws NumberFormatException, SQLException {
	 
	 return false;
	}


	public List getManualCasex(String name, String group, Connection conn, String projectId) {
	 
	 return null;
	}
	
	
	public ArrayList getManualCase(String name, String group, Connection conn, String projectid) throws Exception {
	 
	 return null;
	}


	public TestSet getManualCaseForPrecondition(String name, String group, Connection conn, String projectId) {
	 
	 return null;
	}


	public TestSet getManualCaseForPrecondition1(String tableName, Connection conn, String projectId) {
	 
	 return null;
	}


	public boolean removeManualCaseOfCase(String projectName, String userName,		Statement stmt, String endDate) throws Exception {
	 
	 return false;
	}


	/**
	 * Returns null, not an empty map, for any caseId.
	 */
	public Map<String, String> getAuditedUsers(int caseId, Connection conn, int type) throws SQLException {
		
		return null;
	}


	public void deleteReqRelationDeletedCase(String name, String realPath,	Connection conn, String projectId) throws SQLException {
		
	}


	public TestSet getCaseByGroup(Connection conn, String caseGroup, String projectId) throws Exception {
		
		return null;
	}


	/**
	 * Counts nothing; 0 comes back for every project and requirement id.
	 */
	public int getCasesCount(String projectName, Connection conn,	String rqId) {
		
		return 0;
	}


	public Vector initCaseList(int rqId, int groupId, Connection conn,		String userName) {
		
		return null;
	}


	public TestSet getCaseInfo(String caseName, Connection conn,	String type) {
		
		return null;
	}


	/**
	 * getCaseByRqid is overloaded on the type of its last argument, String here and Integer
	 * further down; both versions return null.
	 */
	public Vector getCaseByRqid(Vector v, Connection conn, String caseName) {
		
		return null;
	}

	
	public Vector<Integer> getCaseRunnerids(String table, String property,	Connection conn, String projectId)throws Exception {
	
		return null;
	}


	public boolean removeComponentInCase(TestSet testSet,AbstractCase abstractCase, Connection connection, String projectId)throws Exception {
		
		return false;
	}

	
	public Vector<Integer> getCaseTableNameBySceneId(int sceneId,Connection connection, String projectId) throws SQLException {
		
		return null;
	}


	public String getCaseParentByName(String table, Connection conn, String speical) throws SQLException {
		
		return null;
	}

	/**
	 * Reports false for every runName and planName pair.
	 */
	public boolean checkRunName(String runName, String planName,Connection conn) throws Exception {
		
		return false;
	}
	

	/**
	 * The two updateComponentInCase overloads differ in the order of their ComponentTreeNode
	 * parameters and in the extra Vector; both return false.
	 */
	public boolean updateComponentInCase(TestSet testSet,  ComponentTreeNode value, ComponentTreeNode key, Connection connection, String projectId) throws Exception {
		
		return false;
	}


	public void addComponentToCase(TestSet testSet,ComponentTreeNode component, Connection connection, String projectId) throws Exception {
		
	}


	public ComponentTreeNode returnComponentDep(TestSet testSet, String comName, Connection connection, String projectId) {
		
		return null;
	}


	public void updateComponentRole(String newrole, String oldrole, Connection conn, String projectId) throws Exception {
		
	}



	
	public boolean copySetDepend(String tableName, String newName,	Connection conn, String set) throws Exception {
		
		return false;
	}



	public boolean copySetIO(String tableName, String newName, Connection conn,	String set) throws Exception {
		
		return false;
	}


	/**
	 * The order given by nodePaths is not stored, and targetNodePath is ignored.
	 */
	public void saveSetSequence(String[] nodePaths, String targetNodePath, Connection conn, String projectId) throws SQLException {
		
	}


	/**
	 * Third getAllExcept overload, taking a table name and a String last parameter; it too returns
	 * null.
	 */
	public Vector<Object> getAllExcept(Vector<String> expect,String getNodeTable, Connection conn,	String except) {
		
		return null;
	}


	public Map getRefleshState(String set, int reqId, Connection conn,	String caseGroup) throws SQLException {
		
		return null;
	}


	public void deleteRefleshRelation(String target, String caseName, String dependObj, int type, Connection conn,
			String projectId) throws SQLException {
		
	}


	

	public Vector getCaseByRqid(Vector v, Connection conn, Integer projectid) {
		
		return null;
	}


	
	public TestSet fillTestCase(String tableName, String setName,TestSet root, Connection connection, String projectId) {
		
		return null;
	}


	public void addGroupList(RequirementTreeNode treeNode,	Connection connection, String projectId) throws SQLException {
		
	}


	public boolean updateComponentInCase(TestSet testSet,ComponentTreeNode key, ComponentTreeNode value, Vector<Argument> vector,	Connection connection, String projectId) throws Exception {
		
		return false;
	}


	public boolean addGroup(String group, String projectId)
			throws Exception {
		
		return false;
	}


	public void addLeaf(String groupName, String caseName, String table, Connection conn, String projectId) throws Exception {
		
		
	}


	/**
	 * copyCaseIO and copyCaseDepend take the project id as an int, unlike most methods here that
	 * take a String; both return false.
	 */
	public boolean copyCaseIO(String targetSetName, String sourceSetName, Connection conn, int projectId) throws Exception {
		
		return false;
	}
	public boolean copyCaseDepend(String targetSetName, String sourceSetName, Connection conn, int projectId) throws Exception {
		return false;
	}


	/**
	 * Copies nothing from sourceTable to targetTable for the given pkId.
	 */
	public void copyLeaf(int pkId, int targetGroup, String targetName, String targetTable, String sourceTable,
			Connection conn, int projectid) throws Exception {
		
	}


	public boolean removeRelationFile(String real_dir,String realPath, Statement stmt, String file) throws SQLException {
	
		return false;
	}


	/**
	 * Returns null rather than a result string.
	 */
	public String deleteAllSelectedCase(String mailTo, String precondition,	Connection conn, String type) throws SQLException {
	 return null;
	}


	public boolean deleteCaseByRq(String tableName, String projectid, int reqid, Connection conn) {
	 return false;
	}


	public Vector<Map> getRoleCase(Connection conn, Object allcase) {
		
		return null;
	}


	public String addSetDuplicate(String tableName, String setName, Connection conn, String projectId) throws Exception {
		
		return null;
	}


	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn, String table)throws Exception {
		
		return null;
	}


	/**
	 * The second and third getCaseAllData overloads return a null Map; the PreparedStatement
	 * passed to the third is neither executed nor closed.
	 */
	public Map getCaseAllData(Connection conn, String setName, String caseName, int projectId) throws Exception {
		
		return null;
	}


	public Map getCaseAllData(PreparedStatement pstmt, String oldMS,String oldPT, int type) throws Exception {
		
		return null;
	}


	public void replaceCaseAllData(TestSet testSet, Vector<Argument> vector,	Connection conn, String type) throws Exception {
		
	}


	/**
	 * The boolean and void removeCaseInSetInfo overloads differ by taking an AbstractCase or a
	 * String of case names; neither removes anything.
	 */
	public boolean removeCaseInSetInfo(TestSet set, AbstractCase ac, Connection conn, String projectId)
			throws SQLException {
		
		return false;
	}


	public void removeCaseInSetInfo(TestSet set, String casenames, Connection conn, String projectId)
			throws SQLException {
		
	}


	/**
	 * Removes no IO arguments for caseName and returns false.
	 */
	public boolean removeIOArg(TestSet set, String caseName, Connection conn, String projectId) throws Exception {
		
		return false;
	}

}
