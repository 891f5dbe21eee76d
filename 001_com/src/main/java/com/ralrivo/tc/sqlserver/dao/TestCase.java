/*
 * Makes a test case act as a leaf node of a Swing tree on top of AbstractCase. It reports no
 * children, ignores insertion, removal and user-object edits, and detaches itself only by asking
 * its parent to remove it. It also implements ITestCaseDAO. That interface's operations come in
 * overload families: bare arguments, a JDBC Connection, Statement or PreparedStatement, a String
 * or int project id, or a Hibernate Session. Every DAO method here returns null, false or 0, or
 * does nothing, without reading an argument. The class declares no field, so no state is shared
 * and no call order is required.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.util.UserDataCondition;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Because of the superclass and the interface, one instance is at once a case node inside a
 * TestSet tree and an object that can be passed wherever an ITestCaseDAO is expected.
 */
public class TestCase extends AbstractCase implements ITestCaseDAO {

	/**
	 * Passes parent, name, clazz, role and desc to AbstractCase unchanged, with a fixed 0 between
	 * clazz and role. Cases built through this constructor cannot choose that fourth superclass
	 * argument.
	 */
	public TestCase(TestSet parent, String name, String clazz, String role,
			String desc) {
		super(parent, name, clazz, 0, role, desc);
	}

	/**
	 * Sets nothing of its own, so the new instance holds only whatever AbstractCase's no-argument
	 * constructor leaves in place.
	 */
	public TestCase() {

	}

	/**
	 * The case passed in is neither stored nor forwarded, so a state change reported here has no
	 * effect on this case or on any other.
	 */
	public void caseStateChanged(AbstractCase testCase) {

	}

	/**
	 * Answers true with no condition, matching a child count of 0 and getAllowsChildren of false.
	 * The default tree renderer therefore draws the case with the leaf icon and no expand handle.
	 */
	@Override
	public boolean isLeaf() {
		return true;
	}

	/**
	 * Zero for every call, independent of any state. A tree model that checks the count first
	 * never goes on to ask getChildAt.
	 */
	@Override
	public int getChildCount() {
		return 0;
	}

	/**
	 * Returning false alongside isLeaf keeps the node a leaf both for models that call isLeaf and
	 * for a DefaultTreeModel set to ask getAllowsChildren instead.
	 */
	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	/**
	 * The result is null rather than an empty enumeration. Any caller that walks the children must
	 * check for null before calling hasMoreElements.
	 */
	@Override
	public Enumeration children() {
		return null;
	}

	/**
	 * Gives 0 for any argument, null included, without inspecting the node it is given.
	 */
	@Override
	public int getIndex(TreeNode node) {
		return 0;
	}

	/**
	 * Null comes back for every index, negative or large, with no exception. Since getChildCount
	 * is 0, no index is ever in range.
	 */
	@Override
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	/**
	 * The child is dropped silently: no exception is thrown, no parent link is set on it, and
	 * getChildCount stays 0. Inserting therefore cannot turn a case into a branch.
	 */
	@Override
	public void insert(MutableTreeNode child, int index) {

	}

	/**
	 * Ignores the index, which cannot name a child because the count is always 0.
	 */
	@Override
	public void remove(int index) {

	}

	/**
	 * Does nothing for any node, null included. Since insert keeps no child, there is never
	 * anything here to detach.
	 */
	@Override
	public void remove(MutableTreeNode node) {

	}

	/**
	 * The object is discarded. A JTree edit committed through
	 * DefaultTreeModel.valueForPathChanged, which calls setUserObject, leaves this node exactly as
	 * it was.
	 */
	@Override
	public void setUserObject(Object object) {

	}

	/**
	 * The parent's remove does the detaching, and this method changes no field of its own. If
	 * getParent() yields null, the call throws NullPointerException, so call it only on a case
	 * that sits inside a set.
	 */
	public void removeFromParent() {
		getParent().remove(this);
	}

	/**
	 * Each DAO operation appears bare, again with a Connection, and again with a project id. Here
	 * the set and component are left as passed, and nothing is thrown despite the throws clause.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase)
			throws Exception {

	}

	/**
	 * Gives false for any group name, null or empty included. Callers that read false as "not
	 * added" take that branch on every call.
	 */
	public boolean addGroup(String group) throws Exception {
		return false;
	}

	/**
	 * The group, name and table are not read, so null or empty values are accepted without error
	 * and nothing is added.
	 */
	public void addLeaf(String group, String name, String table)
			throws Exception {

	}

	/**
	 * The case name is not looked up, and no requirement link is removed.
	 */
	public void deleteRqid(String casename) {

	}

	/**
	 * Returns null instead of the set it was given. A caller must keep its own reference to set
	 * rather than chain on this result.
	 */
	public TestSet fillTestCase(String name, String table, TestSet set) {
		return null;
	}

	/**
	 * The result is null, not an empty map, so code that iterates the result of getAll needs a
	 * null check first.
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAll() throws Exception {
		return null;
	}

	/**
	 * The exclusion list vt is ignored, and the result is null whether vt is empty, full or null.
	 */
	public Vector<Object> getAllExcept(Vector<String> vt) {
		return null;
	}

	/**
	 * Nothing is read from v, so no case is matched to any requirement id and the result is null.
	 */
	@SuppressWarnings("unchecked")
	public Vector getCaseByRqid(Vector v) {
		return null;
	}

	/**
	 * No runner ids are gathered for any table and set pair, and the result is null rather than an
	 * empty vector.
	 */
	public Vector<Integer> getCaseRunnerids(String tableName, String setName)
			throws Exception {
		return null;
	}

	/**
	 * Counts nothing: the result is 0 for every set name. A caller summing three sets gets 0 + 0 +
	 * 0 = 0.
	 */
	public int getCasesCount(String tempSet) {
		return 0;
	}

	/**
	 * Both id and flag are ignored for every value, and no case list is built.
	 */
	@SuppressWarnings("unchecked")
	public Vector initCaseList(int id, int flag) {
		return null;
	}

	/**
	 * Removing, role setting, component updating and requirement-id updating from here on report
	 * false or return normally. The set and its cases stay as passed in.
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase ac) {
		return false;
	}

	public void setComponentRole(String tableName, String role)
			throws Exception {

	}

	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp) throws Exception {
		return false;
	}

	public void updateRqid(String casename, int id) {

	}

	/**
	 * Case-data and I/O-argument writers return normally without storing anything. A later
	 * getCaseData or getIOArg read therefore gives null, not the rows just added.
	 */
	public void addCaseData(TestSet set, AbstractCase tcase) throws Exception {

	}

	/**
	 * The addIOArg overloads differ only in how an argument arrives: a whole Vector of Argument,
	 * or type, name, assign and desc with an optional value. None of them checks type against a
	 * range.
	 */
	public void addIOArg(TestSet ts, Vector<Argument> args) throws Exception {

	}

	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc) throws Exception {

	}

	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value) throws Exception {

	}

	/**
	 * Null, not an empty vector, for the group names.
	 */
	public Vector<String> getAllGroupName() throws Exception {
		return null;
	}

	/**
	 * The array returned is null, so callers reading its length must check for null first.
	 */
	public String[] getAllName() {
		return null;
	}

	/**
	 * Two overloads take the Connection in different positions, first in one and last in another.
	 * Both return null, so switching from one to the other changes nothing here.
	 */
	public Vector<Argument> getCaseData(TestSet ts, String tcase)
			throws Exception {
		return null;
	}

	public Vector<Argument> getCaseData(Connection conn, TestSet ts, String tcase)
			throws Exception {
		return null;
	}

	/**
	 * No dependency list is built for any depType, and the result is null.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType) {
		return null;
	}

	/**
	 * The I/O readers return null for every type and name, whatever addIOArg was given before.
	 */
	public Vector<String[]> getIOArg(TestSet ts, int type) {
		return null;
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name) {
		return null;
	}

	public Vector<String> getIOVector(TestSet ts, int type) {
		return null;
	}

	public Vector<String> getOutArgVector(TestSet ts, int type) {
		return null;
	}

	/**
	 * False for every group. A caller that refuses to create a group which already exists will
	 * never refuse based on this answer.
	 */
	public boolean isGroupExist(String group) {
		return false;
	}

	/**
	 * A set name is never reported as a duplicate, whether it is empty, null or already in use.
	 */
	public boolean isSetDuplicated(String setName) {
		return false;
	}

	/**
	 * The removal methods report false for every name, and nothing is removed from the set or
	 * group.
	 */
	public boolean removeCaseData(TestSet set, String caseName) {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac) {
		return false;
	}

	public boolean removeGroup(String group) {
		return false;
	}

	public boolean removeIOArg(TestSet ts, int type, String name, String assign)
			throws Exception {
		return false;
	}

	public boolean removeLeaf(String group, String name, Connection conn) {
		return false;
	}

	/**
	 * Neither replacement looks up oldCaseName, removes the old data or writes the new case or
	 * arguments.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase) throws Exception {

	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args) throws Exception {

	}

	/**
	 * The property and value strings are not parsed or checked, the set is unchanged, and false is
	 * returned.
	 */
	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value) throws Exception {
		return false;
	}

	/**
	 * The group and leaf rename and edit methods that follow all return false and change nothing.
	 */
	public boolean updateGroup(String oldGroup, String newGroup) {
		return false;
	}

	public boolean updateGroupDesc(String name, String desc) throws Exception {
		return false;
	}

	public boolean updateGroupName(String oldName, String newName)
			throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc)
			throws Exception {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName)
			throws Exception {
		return false;
	}

	public boolean updateLeafTable(String group, String name, String table) {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version)
			throws Exception {
		return false;
	}

	/**
	 * Null for every name and group pair, so callers cannot tell an empty manual list from a
	 * missing one.
	 */
	public ArrayList getManualCase(String name, String group) {
		return null;
	}

	/**
	 * The list of manual cases passed in is neither read nor changed.
	 */
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases, String name,
			String group) {
		return false;
	}

	/**
	 * seq is not checked against any range, and negative, zero and large values all give false.
	 */
	public boolean removeManualCase(int seq, String groupname, String name) {
		return false;
	}

	/**
	 * This form is declared to return a List, while the Connection form narrows it to
	 * Vector<String>. Both return null.
	 */
	public List getTestSetAssign(String table, String setname) {
		return null;
	}

	/**
	 * The session is not kept, and each Session overload takes its own session as a parameter.
	 */
	public void setSession(Session _session) {

	}

	/**
	 * The session passed here is not queried, and null is returned for any set and case name.
	 */
	public Vector<Argument> getCaseData(Session session, TestSet ts,
			String tcase) throws Exception {
		return null;
	}

	/**
	 * The Connection overloads from here on mirror the bare ones. None of them uses, commits,
	 * rolls back or closes conn, so the caller keeps ownership of the connection and of any open
	 * transaction.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn) throws Exception {
		
	}

	public boolean addGroup(String group, Connection conn) throws Exception {
		return false;
	}

	public void addLeaf(String group, String name, String table,
			Connection conn) throws Exception {
		
	}

	public void deleteRqid(String casename, Connection conn) {
		
	}

	public TestSet fillTestCase(String name, String table, TestSet set,
			Connection conn) {
		return null;
	}

	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn)
			throws Exception {
		return null;
	}

	public Vector<Object> getAllExcept(Vector<String> vt, Connection conn) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector getCaseByRqid(Vector v, Connection conn) {
		return null;
	}

	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			Connection conn) throws Exception {
		return null;
	}

	public int getCasesCount(String tempSet, Connection conn) {
		return 0;
	}

	/**
	 * Unlike the bare form, this overload declares Exception, but it returns null without
	 * throwing.
	 */
	public ArrayList getManualCase(String name, String group, Connection conn)
			throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector initCaseList(int id, int flag, Connection conn) {
		return null;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			Connection conn) throws Exception {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name,
			Connection conn) {
		return false;
	}

	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases, String name,
			String group, Connection conn) {
		return false;
	}

	public void setComponentRole(String tableName, String role, Connection conn)
			throws Exception {
		
	}

	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp, Connection conn) throws Exception {
		return false;
	}

	public void updateRqid(String casename, int id, Connection conn) {
		
	}

	public void addCaseData(TestSet set, AbstractCase tcase, Connection conn)
			throws Exception {
		
	}

	public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn)
			throws Exception {
		
	}

	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, Connection conn) throws Exception {
		
	}

	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value, Connection conn) throws Exception {
		
	}

	public Vector<String> getAllGroupName(Connection conn) throws Exception {
		return null;
	}

	public String[] getAllName(Connection conn) {
		return null;
	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase, Connection conn)
			throws Exception {
		return null;
	}

	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType, Connection conn) throws Exception {
		return null;
	}

	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn)
			throws Exception {
		return null;
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name,
			Connection conn) throws Exception {
		return null;
	}

	public Vector<String> getIOVector(TestSet ts, int type, Connection conn)
			throws Exception {
		return null;
	}

	public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn)
			throws Exception {
		return null;
	}

	public Vector<String> getTestSetAssign(String table, String setname,
			Connection conn) throws Exception {
		return null;
	}

	public boolean isGroupExist(String group, Connection conn) throws Exception {
		return false;
	}

	public boolean isSetDuplicated(String setName, Connection conn)
			throws Exception {
		return false;
	}

	public boolean removeCaseData(TestSet set, String caseName, Connection conn)
			throws Exception {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac, Connection conn)
			throws Exception {
		return false;
	}

	public boolean removeGroup(String group, Connection conn) throws Exception {
		return false;
	}

	public boolean removeIOArg(TestSet ts, int type, String name, String assign,
			Connection conn) throws Exception {
		return false;
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, Connection conn) throws Exception {
		
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, Connection conn) throws Exception {
		
	}

	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value, Connection conn) throws Exception {
		return false;
	}

	public boolean updateGroup(String oldGroup, String newGroup, Connection conn)
			throws Exception {
		return false;
	}

	public boolean updateGroupDesc(String name, String desc, Connection conn)
			throws Exception {
		return false;
	}

	public boolean updateGroupName(String oldName, String newName,
			Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc,
			Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName,
			Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafTable(String group, String name, String table,
			Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version,
			Connection conn) throws Exception {
		return false;
	}
	public boolean removeLeaf(String group, String name) {
		return false;
	}

	public TestSet getCaseInfo(String caseName) {
		return null;
	}

	public TestSet getCaseInfo(String caseName, Connection conn) {
		return null;
	}

	public TestSet getCaseInfoByCaseName(String caseName, Connection conn) {
		return null;
	}

	public TestSet getCaseByGroup(Connection conn, String groupName)
			throws Exception {
		return null;
	}

	/**
	 * Project-scoped family: each operation takes a String projectid, with and without a
	 * Connection. The id is never parsed or checked, so null, empty and unknown ids all give the
	 * same constant.
	 */
	@Override
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn, String projectid) throws Exception {
		
	}

	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,String projectid)
			throws Exception {
		
	}

	@Override
	public boolean addGroup(String group, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public boolean addGroup(String group, String projectid) throws Exception {
		return false;
	}

	@Override
	public void addLeaf(String group, String name, String table,
			Connection conn, String projectid) throws Exception {
		
	}

	public void addLeaf(String group, String name, String table, String projectid)
			throws Exception {
		
	}

	@Override
	public void deleteRqid(String casename, Connection conn, String projectid) {
		
	}

	public void deleteRqid(String casename, String projectid) {
		
	}

	@Override
	public TestSet fillTestCase(String name, String table, TestSet set,
			Connection conn, String projectid) {
		return null;
	}

	public TestSet fillTestCase(String name, String table, TestSet set,
			String projectid) {
		return null;
	}

	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectid)
			throws Exception {
		return null;
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, Connection conn,
			String projectid) {
		return null;
	}

	public Vector<Object> getAllExcept(Vector<String> vt, String projectid) {
		return null;
	}

	@Override
	public TestSet getCaseByGroup(Connection conn, String groupName,
			String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector getCaseByRqid(Vector v, Connection conn, String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector getCaseByRqid(Vector v, String projectid) {
		return null;
	}

	@Override
	public TestSet getCaseInfo(String caseName, Connection conn, String projectid) {
		return null;
	}

	@Override
	public TestSet getCaseInfoByCaseName(String caseName, Connection conn,
			String projectid) {
		return null;
	}

	@Override
	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			String projectid) throws Exception {
		return null;
	}

	@Override
	public int getCasesCount(String tempSet, Connection conn, String projectid) {
		return 0;
	}

	public int getCasesCount(String tempSet, String projectid) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getManualCase(String name, String group, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public ArrayList getManualCase(String name, String group, String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector initCaseList(int id, int flag, Connection conn, String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector initCaseList(int id, int flag, String projectid) {
		return null;
	}

	@Override
	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac, String projectid) {
		return false;
	}

	@Override
	public boolean removeManualCase(int seq, String groupname, String name,
			Connection conn,String projectid) {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name,
			String projectid) {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases, String name,
			String group, Connection conn, String projectid) {
		return false;
	}

	@SuppressWarnings("unchecked")
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases, String name,
			String group, String projectid) {
		return false;
	}

	@Override
	public void setComponentRole(String tableName, String role,
			Connection conn, String projectid) throws Exception {
		
	}

	public void setComponentRole(String tableName, String role, String projectid)
			throws Exception {
		
	}

	@Override
	public boolean updateComponentInCase(TestSet set,
			ComponentTreeNode oldComp, ComponentTreeNode newComp, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public boolean updateComponentInCase(TestSet set,
			ComponentTreeNode oldComp, ComponentTreeNode newComp,String projectid)
			throws Exception {
		return false;
	}

	public void updateRqid(String casename, int id, Connection conn,
			String projectid) {
		
	}

	public void updateRqid(String casename, int id, String projectid) {
		
	}

	@Override
	public void addCaseData(TestSet set, AbstractCase tcase, Connection conn,
			String projectid) throws Exception {
		
	}

	@Override
	public void addCaseData(TestSet set, AbstractCase tcase, String projectid)
			throws Exception {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn,
			String projectid) throws Exception {
		
	}

	@Override
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, Connection conn, String projectid) throws Exception {
		
	}

	@Override
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value, Connection conn, String projectid)
			throws Exception {
		
	}

	@SuppressWarnings("unchecked")
	public void addIOArg(TestSet ts, Vector<Argument> args, String projectid)
			throws Exception {
		
	}

	@Override
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value, String projectid) throws Exception {
		
	}

	public Vector<String> getAllGroupName(Connection conn, String projectid)
			throws Exception {
		return null;
	}

	public Vector<String> getAllGroupName(String projectid) throws Exception {
		return null;
	}

	@Override
	public String[] getAllName(Connection conn, String projectid) {
		return null;
	}

	@Override
	public String[] getAllName(String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<Argument> getCaseData(TestSet ts, String tcase, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<Argument> getCaseData(Connection conn, TestSet ts,
			String tcase, String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<Argument> getCaseData(TestSet ts, String tcase, String projectid)
			throws Exception {
		return null;
	}

	@Override
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType, Connection conn, String projectid) throws Exception {
		return null;
	}

	@Override
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType, String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<String[]> getIOArg(TestSet ts, int type, String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<String> getIOAssign(TestSet ts, int type, String name,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getIOAssign(TestSet ts, int type, String name, String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getIOVector(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getIOVector(TestSet ts, int type, String projectid) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getOutArgVector(TestSet ts, int type, String projectid) {
		return null;
	}

	@Override
	public Vector<String> getTestSetAssign(String table, String setname,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	@Override
	public List getTestSetAssign(String table, String setname, String projectid) {
		return null;
	}

	public boolean isGroupExist(String group, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public boolean isGroupExist(String group, String projectid) {
		return false;
	}

	public boolean isSetDuplicated(String setName, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public boolean isSetDuplicated(String setName, String projectid) {
		return false;
	}

	@Override
	public boolean removeCaseData(TestSet set, String caseName, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean removeCaseData(TestSet set, String caseName, String projectid) {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac, String projectid) {
		return false;
	}

	@Override
	public boolean removeGroup(String group, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	@Override
	public boolean removeGroup(String group, String projectid) {
		return false;
	}

	@Override
	public boolean removeIOArg(TestSet ts, int type, String name, String assign,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean removeIOArg(TestSet ts, int type, String name, String assign,
			String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean removeLeaf(String group, String name, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean removeLeaf(String group, String name, String projectid) {
		return false;
	}

	@SuppressWarnings("unchecked")
	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, Connection conn, String projectid)
			throws Exception {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, Connection conn, String projectid)
			throws Exception {
		
	}

	@SuppressWarnings("unchecked")
	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, String projectid) throws Exception {
		
	}

	@SuppressWarnings("unchecked")
	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, String projectid) throws Exception {
		
	}

	@Override
	public boolean updateCaseInSet(TestSet set, String caseName, String property,
			String value, Connection conn, String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateCaseInSet(TestSet set, String caseName, String property,
			String value, String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateGroup(String oldGroup, String newGroup, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateGroup(String oldGroup, String newGroup, String projectid) {
		return false;
	}

	@Override
	public boolean updateGroupDesc(String name, String desc, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateGroupDesc(String name, String desc, String projectid)
			throws Exception {
		return false;
	}

	@Override
	public boolean updateGroupName(String oldName, String newName,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateGroupName(String oldName, String newName, String projectid)
			throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc,
			String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName,
			String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateLeafTable(String group, String name, String table,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateLeafTable(String group, String name, String table,
			String projectid) {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version,
			String projectid) throws Exception {
		return false;
	}

	/**
	 * type is not checked against any range, and every group, type and project gives false.
	 */
	public boolean isGroupExist(String group, int type, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	/**
	 * No component is resolved for the case name, and null is returned.
	 */
	@Override
	public ComponentTreeNode returnComponentDep(TestSet set, String caseName,
			Connection conn, String projectId) {
		return null;
	}

	/**
	 * This overload also takes the case's arguments. They are not read, and neither component is
	 * swapped in the set.
	 */
	@Override
	public boolean updateComponentInCase(TestSet set,
			ComponentTreeNode oldComp, ComponentTreeNode newComp,
			Vector<Argument> args, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	/**
	 * newName and oldName are not compared. Keeping a name and renaming onto a taken name both
	 * give false.
	 */
	@Override
	public boolean isDepNameExist(TestSet set, String newName, String oldName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * false for every name pair and type, so no parameter name is reported as taken.
	 */
	@Override
	public boolean isParameterExist(TestSet set, String name, String oldname,
			int type, Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * No group is renamed and no description is stored, and false comes back.
	 */
	@Override
	public boolean updateGroupInfo(String oldName, String newName, String desc,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	public boolean isGroupExist(String group, String oldName, int type,
			Connection conn, String projectId) {
		return false;
	}

	/**
	 * qstr is not used as a query or filter, and the result is null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn,
			String qstr, String projectId) throws Exception {
		return null;
	}

	/**
	 * The parameter order differs from its neighbours: projectid comes before reqid, and conn
	 * comes last. Nothing is deleted, and false is returned.
	 */
	@Override
	public boolean deleteCaseByRq(String tableName, String projectid,
			int reqid, Connection conn) {
		return false;
	}

	/**
	 * reqid is a String here, while other requirement methods take an int. It is not parsed, and
	 * false is returned.
	 */
	@Override
	public boolean updateReqStatus(Connection conn, String projectid,
			String reqid) {
		return false;
	}

	/**
	 * These forms add a table name ahead of casename. The table and id are ignored, and no row is
	 * changed.
	 */
	@Override
	public void updateRqid(String tablename, String casename, int id,
			Connection conn, String projectid) {
		
	}

	public void updateRqid(String tablename, String casename, int id,
			String projectid) {
		
	}

	/**
	 * The clazz argument joins the exclusion list vt, but neither filters anything, and the result
	 * is null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, String clazz,
			Connection conn, String projectId) {
		return null;
	}

	/**
	 * getCaseAllData has three forms: one returns a Vector of Argument for a set, and two return a
	 * Map for a named set and case, through a Connection or a PreparedStatement. All three return
	 * null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Vector<Argument> getCaseAllData(Connection conn, TestSet ts,
			String projectid) throws Exception {
		return null;
	}

	/**
	 * Null for any group name, so no parent name is ever found.
	 */
	@Override
	public String getCaseParentByName(String groupname, Connection conn,
			String projectid) throws SQLException {
		return null;
	}

	/**
	 * The copy methods report false and copy nothing from sourceSetName to targetSetName. The int
	 * project id overloads further down behave the same way.
	 */
	public boolean copyCaseDepend(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	public boolean copyCaseIO(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copySetDepend(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copySetIO(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	public boolean addGroup(String group, String name, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	/**
	 * Adds no leaf and reports false for every group, name and table.
	 */
	@Override
	public boolean addLeaf2(String group, String name, String table,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * Gives 0 on every call with no increment, so two successive callers receive the same id of 0.
	 */
	@Override
	public int getNextRQId(Connection conn, String projectId) {
		return 0;
	}

	/**
	 * This TreeNode is the fully qualified FormBean type, not the javax.swing.tree.TreeNode
	 * imported above. Writing out the qualified name is what keeps the two apart in this file.
	 */
	@Override
	public List<com.ixvavex.testcenter.FormBean.TreeNode> getTreeNode(Connection conn, String group,
			String name, String projectId) throws SQLException {
		return null;
	}

	/**
	 * Returns null for any group and name, and no node map is built.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map getTreeNodeByGroup(String group, String name, Connection conn,
			String projectId) {
		return null;
	}

	/**
	 * The arguments are not written to the set, and the set is left as passed.
	 */
	@SuppressWarnings("unchecked")
	public void replaceCaseAllData(TestSet set, Vector<Argument> args,
			Connection conn, String projectid) throws Exception {
		
	}

	public boolean copyManualCase(String targetGroup, String targetName,
			String sourceSetName, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	/**
	 * No precondition case is assembled, and null comes back for every name and group.
	 */
	@Override
	public TestSet getManualCaseForPrecondition(String name, String group,
			Connection conn, String projectId) {
		return null;
	}

	/**
	 * Reads no manual cases, and the result is null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getManualCasex(String name, String group, Connection conn,
			String projectId) {
		return null;
	}

	/**
	 * The manualCases list is neither read nor changed, and false is returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean saveManualCaseOfCasex(List manualCases, String name,
			String group, Connection conn, String projectId) {
		return false;
	}

	/**
	 * Renames no parent from oldName to newName, and reports false.
	 */
	@Override
	public boolean updateCaseParent(String oldName, String newName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * newName and oldName are not compared, so any rename check based on this passes with false.
	 */
	@Override
	public boolean isCaseExist(String group, String newName, String oldName,
			int type, Connection conn, String projectId) {
		return false;
	}

	public Vector<String> getCaseTableNameByReqId(int reqid, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	public boolean removeCaseGroup(String group, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	/**
	 * Copies nothing from sourceTable to targetTable, and creates no new leaf.
	 */
	public void copyLeaf(String targetGroup, String targetName,
			String targetTable, String sourceTable, Connection conn,
			String projectid) throws Exception {
		
	}

	/**
	 * newrole comes first and oldrole second. No component role is renamed.
	 */
	@Override
	public void updateComponentRole(String newrole, String oldrole,
			Connection conn, String projectId) throws Exception {
		
	}

	/**
	 * false for any run name, empty or null included.
	 */
	@Override
	public boolean checkRunName(String runName, String projectId, Connection conn)
			throws Exception {
		return false;
	}

	/**
	 * Null for every group and name, with no filtering on bound or unbound nodes.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map getNoBoundTreeNodeByGroup(String group, String name,
			Connection conn, String projectId) throws Exception {
		return null;
	}

	/**
	 * This overload takes one AbstractCase and returns false. The overload further down takes a
	 * casenames String, returns void and likewise removes nothing.
	 */
	@Override
	public boolean removeCaseInSetInfo(TestSet set, AbstractCase ac,
			Connection conn, String projectId) throws SQLException {
		return false;
	}

	/**
	 * No requirement relation is deleted for the table and name.
	 */
	@Override
	public void deleteReqRelationDeletedCase(String tableName, String name,
			Connection conn, String projectId) throws SQLException {
		
	}

	/**
	 * No manual case is removed, and false is returned.
	 */
	public boolean removeManualCaseOfCase(String name, String group,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * Gives null for any group and name, so no table name is ever resolved.
	 */
	@Override
	public String getTableName(String group, String name, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	/**
	 * state and operator are not validated, no audit is recorded, and caseIsAudited keeps
	 * answering false.
	 */
	@Override
	public void AuditingCase(String state, String operator, String setName,
			Connection conn, String projectid) throws Exception {
		
	}

	/**
	 * The table name is not looked up, and null is returned.
	 */
	@Override
	public TestSet getManualCaseForPrecondition1(String tableName,
			Connection conn, String projectId) {
		return null;
	}

	/**
	 * false for every table, whatever AuditingCase was called with before.
	 */
	@Override
	public boolean caseIsAudited(String tableName, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	/**
	 * The precondition text is not stored for the table.
	 */
	@Override
	public void updatePrecondition(String precondition, String tableName,
			Connection conn, String projectId) throws Exception {
		
	}

	/**
	 * The requirement node is not walked, and no group is added for it.
	 */
	@Override
	public void addGroupList(RequirementTreeNode node,
			Connection conn, String projectId) throws SQLException {
		
	}

	/**
	 * returnNames is left exactly as passed, with nothing appended to it.
	 */
	@Override
	public void getExitNodeByReqName(List<String> returnNames,
			Connection conn, String projectId) throws SQLException {
		
	}

	/**
	 * tableNames is one String that is not split or read, and the method returns null.
	 */
	public String deleteAllSelectedCase(String tableNames, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	/**
	 * No duplicate set is created, and null comes back instead of a name.
	 */
	@Override
	public String addSetDuplicate(String tableName, String setName,
			Connection conn, String projectId) throws Exception {
		return null;
	}

	/**
	 * casenames is one String that is not split, and the set is left as passed.
	 */
	@Override
	public void removeCaseInSetInfo(TestSet set, String casenames,
			Connection conn, String projectId) throws SQLException {
		
	}

	/**
	 * The id is named reqid but no lookup is made, and the result is null.
	 */
	@Override
	public Vector<Integer> getCaseTableNameBySceneId(int reqid, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	/**
	 * Takes a java.sql.Date, imported above, rather than java.util.Date. The users, caseId and
	 * date are not read, and no auditor is added.
	 */
	public void addUserToAuditing(String[] users, int caseId, Date date, Connection conn, int projectId)
			throws SQLException{
		
	}

	/**
	 * Null rather than a number for any table name, so callers that unbox the result need a null
	 * check.
	 */
	public Integer getCaseIdByTableName(String tableName, Connection conn,
			String projectid) throws SQLException {
		return null;
	}

	/**
	 * The order given in ob is not saved for the set.
	 */
	@Override
	public void saveSetSequence(String[] ob, String setName, Connection conn,
			String projectId) throws SQLException {
		
	}

	/**
	 * Null for every target and type, and no refresh state is read.
	 */
	@Override
	public Map getRefleshState(String targetObj, int type,
			Connection conn, String projectId) throws SQLException {
		return null;
	}

	/**
	 * Both this Connection form and the Statement form further down record no relation for any
	 * state or type.
	 */
	public void updateRefleshRelation(String target, String dependObj,
			String dependName, int state, int type, Connection conn,
			String projectId) throws SQLException {
		
	}

	/**
	 * The username is not kept in any field, so later calls cannot use it.
	 */
	@Override
	public void setUername(String username) {
		
	}

	/**
	 * The condition object is not kept, and no later query is narrowed by it.
	 */
	@Override
	public void setUserDataCondition(UserDataCondition udtion) {
		
	}

	/**
	 * Returns null, not an empty map, for any case and project id.
	 */
	@Override
	public Map<String, String> getAuditedUsers(int caseId, Connection conn,
			int projectId) throws SQLException {
		return null;
	}

	/**
	 * Same as the overload without userId: nothing is recorded for the users or the date.
	 */
	@Override
	public void addUserToAuditing(String[] users, int caseId, Date date,
			int userId, Connection conn, int projectId) throws SQLException {
		
	}

	/**
	 * No case row is read for pk_Id, and the array returned is null.
	 */
	@Override
	public String[] getCaseInfoById(int pk_Id, Connection conn, String projectid)
			throws SQLException {
		return null;
	}

	/**
	 * No refresh relation is deleted for the target and case.
	 */
	@Override
	public void deleteRefleshRelation(String target, String caseName,
			String dependObj, int type, Connection conn, String projectId)
			throws SQLException {
		
	}

	@Override
	public Map getCaseAllData(Connection conn, String setName, String caseName,
			int projectId) throws Exception {
		return null;
	}

	/**
	 * Creates no group under parentId, and returns null rather than an id or name.
	 */
	public String addGroup(String parentId, String group, String name,
			Connection conn, String projectId) throws Exception {
		return null;
	}

	/**
	 * The I/O argument named by head_name is not removed, and false comes back.
	 */
	@Override
	public boolean removeIOArg(TestSet ts, String head_name, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	/**
	 * parentId, group and oldName are not compared, and the answer is false for every type.
	 */
	@Override
	public boolean isGroupExist(String parentId, String group, String oldName,
			int type, Connection conn, String projectId) {
		return false;
	}

	/**
	 * No file relation is removed for path or tableName.
	 */
	public boolean removeRelationFile(String path, String tableName,
			Connection conn, String projectId) throws SQLException {
		return false;
	}

	/**
	 * path and tableNames are not read, and the result is null.
	 */
	@Override
	public String deleteAllSelectedCase(String path, String tableNames,
			Connection conn, String projectId) throws SQLException {
		return null;
	}

	/**
	 * No group is removed under path, and false is returned.
	 */
	public boolean removeCaseGroup(String group, String path, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copyCaseDepend(String targetSetName, String sourceSetName,
			Connection conn, int projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copyCaseIO(String targetSetName, String sourceSetName,
			Connection conn, int projectId) throws Exception {
		return false;
	}

	/**
	 * The int ids pkId and targetGroup are not checked, and no leaf is copied.
	 */
	@Override
	public void copyLeaf(int pkId, int targetGroup, String targetName,
			String targetTable, String sourceTable, Connection conn,
			int projectid) throws Exception {
		
	}

	@Override
	public boolean copyManualCase(String targetGroup, String targetName,
			String sourceSetName, Connection conn, int projectId)
			throws Exception {
		return false;
	}

	/**
	 * allcase is typed Object and is not inspected, and the result is null.
	 */
	@Override
	public Vector<Map> getRoleCase(Connection conn, Object allcase) {
		return null;
	}

	/**
	 * jsonParam is not read, so its keys have no effect. The method returns null.
	 */
	@Override
	public String addGroup(String parentId, String group, String name,
			JSONObject jsonParam, Connection conn, String projectId)
			throws Exception {
		return null;
	}

	/**
	 * The prepared statement is neither executed nor closed, so the caller still owns it.
	 */
	@Override
	public Map getCaseAllData(PreparedStatement pstmt, String setName,
			String caseName, int projectId) throws Exception {
		return null;
	}

	/**
	 * The Statement is not executed, and the result is null for any table name.
	 */
	@Override
	public Integer getCaseIdByTableName(String tableName, Statement stmt,
			String projectid) throws SQLException {
		return null;
	}

	/**
	 * The Statement form leaves both deleteNodeList and the group unchanged. The Connection form
	 * with a List<String> further down does the same.
	 */
	public boolean removeCaseGroup(String group, String path, List deleteNodeList,
			Statement stmt, String projectId) throws Exception {
		return false;
	}

	/**
	 * No manual case is removed through the statement, and false is returned.
	 */
	@Override
	public boolean removeManualCaseOfCase(String name, String group,
			Statement stmt, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean removeRelationFile(String path, String tableName, Statement stmt,
			String projectId) throws SQLException {
		return false;
	}

	@Override
	public void updateRefleshRelation(String target, String dependObj,
			String dependName, int state, int type, Statement stmt,
			String projectId) throws SQLException {
		
	}

	/**
	 * deleteNodeList is neither read nor filled, so callers expecting it to list removed nodes get
	 * it back as passed.
	 */
	@Override
	public boolean removeCaseGroup(String group, String path,
			List<String> deleteNodeList, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	/**
	 * The messages, image names and the byte arrays for images, files and videos are all dropped.
	 * No array lengths are compared, so mismatched counts are accepted.
	 */
	@Override
	public void logResult(String[] logmsg, String[] errmsg, String[] imgnames,
			byte[][] images, byte[][] files, byte[][] videos) {
		
	}

	/**
	 * Returns null for any projectId, and no database name is chosen.
	 */
	public String setDatabase(int projectId) {
		return null;
	}

	/**
	 * This Integer overload sits beside the String one. projectid is never read, so a null Integer
	 * is never unboxed.
	 */
	@Override
	public Vector getCaseByRqid(Vector v, Connection conn, Integer projectid) {
		return null;
	}

}
