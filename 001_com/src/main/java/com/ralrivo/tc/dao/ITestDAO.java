/*
 * Declares the operations a test DAO offers over a project's tables: groups and leaves, case rows
 * in a set, input/output arguments, dependency rows, refresh relations and copying between sets.
 * Most operations come as an overload pair, one taking a Connection and one without it. Several of
 * the Connection-free forms, such as getAllName, removeGroup and updateLeafTable, declare no
 * checked exception, so their implementations cannot pass one on to the caller. Because the
 * interface extends IDAO, every implementation also receives a Hibernate Session, the current
 * user's name and a data condition.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 用例与用例集共用的树操作（组、叶子、输入输出参数、依赖、复制）。带 projectId 的形式按项目过滤，
 * 带 Connection 的形式不关闭连接，由调用方关闭。
 */
public interface ITestDAO extends IDAO {

	public void addCaseData(TestSet set, AbstractCase tcase, Connection conn, String projectId) throws Exception;
	public void addCaseData(TestSet set, AbstractCase tcase, String projectId) throws Exception;
	/**
	 * There are four addIOArg overloads: two take an extra value argument, and each of the two
	 * shapes has a Connection form and a Connection-free form.
	 */
	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, Connection conn, String projectId) throws Exception;
	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String projectId) throws Exception;
	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String value, Connection conn, String projectId) throws Exception;
	public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String value, String projectId) throws Exception;
	public String addSetDuplicate(String tableName, String setName, Connection conn, String projectId) throws Exception;
	/**
	 * Unlike its neighbours, checkRunName takes projectId before the Connection, so check the
	 * argument order when calling it.
	 */
	public boolean checkRunName(String runName,String projectId, Connection conn) throws Exception;
	/**
	 * copySetDepend and copySetIO both take the target set name first and the source set name
	 * second.
	 */
	public boolean copySetDepend(String targetSetName,String sourceSetName,Connection conn,String projectId) throws Exception;
	public boolean copySetIO(String targetSetName,String sourceSetName,Connection conn,String projectId) throws Exception;
	/**
	 * deleteRefleshRelation and getRefleshState declare only SQLException, while most Connection
	 * forms here declare Exception.
	 */
	public void deleteRefleshRelation(String target, String caseName, String dependObj, int type, Connection conn, String projectId) throws SQLException;
	public String[] getAllName(Connection conn, String projectId);
	public String[] getAllName(String projectId);
	/**
	 * These two getCaseAllData overloads take projectId as an int and return a raw Map. One takes
	 * an already prepared statement instead of a Connection. The later overload with a TestSet
	 * takes a String projectId and returns Vector<Argument>.
	 */
	public Map getCaseAllData(Connection conn, String setName, String caseName, int projectId) throws Exception;
	public Map getCaseAllData(PreparedStatement pstmt, String setName, String caseName, int projectId) throws Exception;
	/**
	 * depType is the DEP_TYPE type nested in ITestCaseDAO. The Connection-free overload declares
	 * no checked exception.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase, ITestCaseDAO.DEP_TYPE depType, Connection conn, String projectId) throws Exception;
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase, ITestCaseDAO.DEP_TYPE depType, String projectId);
	public Map getRefleshState(String targetObj, int type, Connection conn, String projectId) throws SQLException;
	public String getTableName(String group, String name, Connection conn, String projectId) throws SQLException;
	/**
	 * The Connection form returns Vector<String>. The other returns a raw List and declares no
	 * exception, so its callers get no element type at compile time.
	 */
	public Vector<String> getTestSetAssign(String table, String setname, Connection conn, String projectId) throws Exception;
	public List getTestSetAssign(String table, String setname, String projectId);
	/**
	 * isCaseExist and isGroupExist take both a new and an old name plus an int type, and declare
	 * no exception; isGroupExist also takes a parentId.
	 */
	public boolean isCaseExist(String group, String newName, String oldName, int type, Connection conn, String projectId);
	public boolean isDepNameExist(TestSet set, String newName, String oldName, Connection conn, String projectId) throws Exception;
	public boolean isGroupExist(String parentId, String group, String oldName, int type, Connection conn, String projectId);
	public boolean isParameterExist(TestSet set, String name, String oldname, int type, Connection conn, String projectId) throws Exception;
	public boolean removeCaseData(TestSet set, String caseName, Connection conn, String projectId) throws Exception;
	public boolean removeCaseData(TestSet set, String caseName, String projectId);
	/**
	 * Both removeCaseInSetInfo forms need a Connection: one takes an AbstractCase and returns a
	 * flag, the other takes casenames as one String and returns nothing.
	 */
	public boolean removeCaseInSetInfo(TestSet set, AbstractCase ac, Connection conn, String projectId) throws SQLException;
	public void removeCaseInSetInfo(TestSet set, String casenames, Connection conn, String projectId) throws SQLException;
	public boolean removeGroup(String group, Connection conn, String projectId) throws Exception;
	public boolean removeGroup(String group, String projectId);
	/**
	 * removeIOArg has three forms: by case name, or by type, name and assign, the latter with and
	 * without a Connection.
	 */
	public boolean removeIOArg(TestSet set, String caseName, Connection conn, String projectId) throws Exception;
	public boolean removeIOArg(TestSet ts, int type, String name, String assign, Connection conn, String projectId) throws Exception;
	public boolean removeIOArg(TestSet ts, int type, String name, String assign, String projectId) throws Exception;
	public boolean removeLeaf(String group, String name, Connection conn, String projectId) throws Exception;
	public boolean removeLeaf(String group, String name, String projectId);
	/**
	 * saveSetSequence takes the entries for one set as a String array and declares only
	 * SQLException.
	 */
	public void saveSetSequence(String[] ob, String setName,Connection conn,String projectId) throws SQLException;
	public boolean updateCaseInSet(TestSet set, String caseName, String property, String value, Connection conn, String projectId) throws Exception;
	public boolean updateCaseInSet(TestSet set, String caseName, String property, String value, String projectId) throws Exception;
	public boolean updateGroup(String oldGroup, String newGroup,Connection conn,String projectId) throws Exception;
	public boolean updateGroup(String oldGroup, String newGroup, String projectId);
	public boolean updateGroupDesc(String name,String desc,Connection conn,String projectId) throws Exception;
	public boolean updateGroupDesc(String name, String desc, String projectId) throws Exception;
	/**
	 * updateGroupInfo exists only in a Connection form and takes the old name, new name and
	 * description together.
	 */
	public boolean updateGroupInfo(String oldName, String newName, String desc, Connection conn, String projectId) throws Exception;
	public boolean updateGroupName(String oldName, String newName,Connection conn,String projectId) throws Exception;
	public boolean updateGroupName(String oldName, String newName, String projectId) throws Exception;
	public boolean updateLeafTable(String group, String name, String table, Connection conn, String projectId) throws Exception;
	public boolean updateLeafTable(String group, String name, String table, String projectId);
	/**
	 * This is the only method here declared with a Statement parameter rather than a Connection or
	 * PreparedStatement.
	 */
	public void updateRefleshRelation(String target, String dependObj, String dependName, int state, int type, Statement stmt, String projectId) throws SQLException;
	/**
	 * The Connection-only methods from here on work with whole Vector<Argument> lists for one
	 * TestSet.
	 */
	public Vector<Argument> getCaseAllData(Connection conn, TestSet ts, String projectId) throws Exception;
	public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn, String projectId) throws Exception;
	public Vector<Argument> getCaseData(Connection conn, TestSet ts, String tcase, String projectId) throws Exception;
	/**
	 * getIOArg returns each row as a String array, while getIOAssign returns strings for one name
	 * and type.
	 */
	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn, String projectId) throws Exception;
	public Vector<String> getIOAssign(TestSet ts, int type, String name, Connection conn, String projectId) throws Exception;
	/**
	 * getTreeNodeByGroup returns a raw Map and declares no exception despite taking a Connection.
	 */
	public Map getTreeNodeByGroup(String group, String name, Connection conn, String projectId);
	/**
	 * replaceCaseData takes the old case name together with the argument vector that replaces its
	 * data.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName, Vector<Argument> args, Connection conn, String projectId) throws Exception;
}
