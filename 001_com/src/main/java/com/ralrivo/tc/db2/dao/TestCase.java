/*
 * Represents a single test case as a node in a Swing-style case tree and also fills the
 * ITestCaseDAO contract without touching any storage. Every DAO overload, whether it takes a
 * Connection, Statement, PreparedStatement, Hibernate Session, project id or none of these, reads
 * none of its arguments and returns null, false or 0, or simply returns if it is void. The one
 * exception is addLeaf2, which returns true. Tree behaviour is fixed to a childless node, and
 * removeFromParent hands the removal to the parent. The class declares no fields, so its methods
 * share no state of their own and may be called in any order.
 */
package com.ralrivo.tc.db2.dao;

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

// Leaf test case that also stands in as a DAO; every DAO operation does nothing
// and returns a default value.
public class TestCase extends AbstractCase implements ITestCaseDAO {
	
	/**
	 * Hands name, clazz, role and data to AbstractCase with a fixed 0 placed between clazz and
	 * role. This constructor does no null check on any argument, so a null parent or name is
	 * passed straight on.
	 */
	public TestCase(TestSet parent, String name, String clazz, String role,
			String data) {
		super(parent, name, clazz, 0, role, data);
	}

	/**
	 * Relies on AbstractCase's implicit no-argument constructor and sets nothing here, so every
	 * inherited value is whatever that constructor leaves.
	 */
	public TestCase() {
	}

	/**
	 * Returns null rather than an empty Vector, so a caller that loops over the assignments must
	 * test for null before calling size() or iterating.
	 */
	@Override
	public Vector<String> getTestSetAssign(String table, String setname,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	/**
	 * None of table, setname or conn is read, so null arguments give the same null result as real
	 * ones.
	 */
	public Vector<String> getTestSetAssign(String table, String setname,
			Connection conn) throws Exception {
		return null;
	}

	/**
	 * Neither the TestSet nor the ComponentTreeNode is changed, and the Connection is neither used
	 * nor closed, so the caller keeps ownership of it.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn) throws Exception {

	}

	/**
	 * Reports false for every group name, including an empty or duplicate one, so a caller that
	 * treats false as "not created" never sees a group appear.
	 */
	public boolean addGroup(String group, Connection conn) throws Exception {
		return false;
	}

	public void addLeaf(String group, String name, String table, Connection conn)
			throws Exception {

	}

	/**
	 * Declares no checked exception, unlike most Connection overloads here, so a caller needs no
	 * try block around it.
	 */
	public void deleteRqid(String casename, Connection conn) {

	}

	/**
	 * The passed-in set is neither filled nor returned, so a caller chaining on the result gets
	 * null, not the set it supplied.
	 */
	public TestSet fillTestCase(String name, String table, TestSet set,
			Connection conn) {
		return null;
	}

	/**
	 * Returns null instead of an empty map, so calling entrySet() or keySet() on the result throws
	 * NullPointerException.
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn)
			throws Exception {
		return null;
	}

	public Vector<Object> getAllExcept(Vector<String> vt, Connection conn) {
		return null;
	}

	public Vector getCaseByRqid(Vector v, Connection conn) {
		return null;
	}

	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			Connection conn) throws Exception {
		return null;
	}

	/**
	 * The set name is never looked up, so any tempSet, even null, gives 0, and that value cannot
	 * be told apart from a real empty set.
	 */
	public int getCasesCount(String tempSet, Connection conn) {
		return 0;
	}

	public ArrayList getManualCase(String name, String group, Connection conn)
			throws Exception {
		return null;
	}

	/**
	 * Both id and flag are ignored. For example, initCaseList(3, 1, conn) and initCaseList(0, 0,
	 * null) both give null.
	 */
	public Vector initCaseList(int id, int flag, Connection conn) {
		return null;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac, Connection conn) throws Exception {
		return false;
	}

	/**
	 * The seq position is not range-checked, so a negative value is accepted like any other and
	 * false comes back.
	 */
	public boolean removeManualCase(int seq, String groupname, String name,
			Connection conn) {
		return false;
	}

	/**
	 * The list passed in is neither read nor changed, so it stays with the caller, and false is
	 * reported even for an empty list.
	 */
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,
			String name, String group, Connection conn) {
		return false;
	}

	public void setComponentRole(String tableName, String role, Connection conn)
			throws Exception {

	}

	/**
	 * oldComp and newComp are not compared, so passing the same node twice gives the same false as
	 * passing two different ones.
	 */
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp, ComponentTreeNode newComp,
			Connection conn) throws Exception {
		return false;
	}

	public void updateRqid(String casename, int id, Connection conn) {

	}

	public void addCaseData(TestSet set, AbstractCase tcase, Connection conn)
			throws Exception {

	}

	/**
	 * The Argument vector is not read, so null, empty and full vectors behave alike.
	 */
	public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn)
			throws Exception {

	}

	/**
	 * The int type code has no range check here. Any value, negative included, is accepted and
	 * dropped.
	 */
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, Connection conn) throws Exception {

	}

	/**
	 * Differs from the overload above only by the extra value string, so the two are chosen by
	 * count, six parameters against seven.
	 */
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value, Connection conn) throws Exception {

	}

	public Vector<String> getAllGroupName(Connection conn) throws Exception {
		return null;
	}

	/**
	 * Returns null, not a zero-length array, so reading .length on the result throws
	 * NullPointerException.
	 */
	public String[] getAllName(Connection conn) {
		return null;
	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase, Connection conn) throws Exception {
		return null;
	}

	/**
	 * depType is not inspected, so every dependency kind yields the same null list.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType, Connection conn) throws Exception {
		return null;
	}

	/**
	 * The result would hold String arrays, but the Vector itself is null, so the elements can
	 * never be reached.
	 */
	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn) throws Exception {
		return null;
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name, Connection conn)
			throws Exception {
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

	/**
	 * A false result here means "not found" for every name. A caller that checks for a duplicate
	 * before calling addGroup therefore always proceeds, and addGroup then reports false as well.
	 */
	public boolean isGroupExist(String group, Connection conn) throws Exception {
		return false;
	}

	public boolean isSetDuplicated(String setName, Connection conn) throws Exception {
		return false;
	}

	public boolean removeCaseData(TestSet set, String caseName, Connection conn) throws Exception {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac, Connection conn) throws Exception {
		return false;
	}

	public boolean removeGroup(String group, Connection conn) throws Exception {
		return false;
	}

	public boolean removeIOArg(TestSet ts, int type, String name,
			String assign, Connection conn) throws Exception {
		return false;
	}

	/**
	 * A literal null as the third argument matches both this overload and the Vector<Argument> one
	 * below. Because AbstractCase and Vector are unrelated types, such a call does not compile
	 * without a cast.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, Connection conn) throws Exception {

	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, Connection conn) throws Exception {

	}

	/**
	 * property and value are not read, so no check is made on which property name is allowed.
	 */
	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value, Connection conn) throws Exception {
		return false;
	}

	public boolean updateGroup(String oldGroup, String newGroup, Connection conn) throws Exception {
		return false;
	}

	public boolean updateGroupDesc(String name, String desc, Connection conn) throws Exception {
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

	public boolean updateLeafTable(String group, String name, String table, Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafVersion(String group, String name,
			String version, Connection conn) throws Exception {
		return false;
	}

	/**
	 * Unlike its Connection siblings, this removeLeaf declares no exception, so callers using it
	 * through this class need no handler.
	 */
	public boolean removeLeaf(String group, String name, Connection conn) {
		return false;
	}

	/**
	 * State-change notifications are dropped. Nothing is stored or forwarded, so listeners
	 * elsewhere receive no update from this node.
	 */
	public void caseStateChanged(AbstractCase testCase) {

	}

	// A test case is always a leaf in the case tree.
	public boolean isLeaf() {
		return true;
	}

	/**
	 * Returns 0 to match isLeaf() returning true. Code that walks the tree by count never descends
	 * below this node.
	 */
	public int getChildCount() {
		return 0;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	/**
	 * Returns null instead of an empty Enumeration. Generic tree code that calls
	 * children().hasMoreElements() throws NullPointerException here unless it checks isLeaf() or
	 * getChildCount() first.
	 */
	public Enumeration children() {
		return null;
	}

	/**
	 * Gives 0 for any argument, including null or a node that is not a child, so the result says
	 * nothing about membership.
	 */
	public int getIndex(TreeNode node) {
		return 0;
	}

	/**
	 * No bounds check is made. Any index, such as -1 or 5, gives null rather than an
	 * IndexOutOfBoundsException.
	 */
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	/**
	 * The child is discarded and its parent is not set. A caller that inserts and then reads
	 * getChildCount() still sees 0.
	 */
	public void insert(MutableTreeNode child, int index) {

	}

	public void remove(int index) {

	}

	/**
	 * Like remove(int), this does nothing. Removal of this node from a tree therefore depends on
	 * the parent's own remove, which removeFromParent calls.
	 */
	public void remove(MutableTreeNode node) {

	}

	/**
	 * The argument is discarded, so whatever user object the superclass holds stays as it was.
	 */
	public void setUserObject(Object object) {

	}

	/**
	 * The only method here whose body acts: it asks the parent node to remove this node. If
	 * getParent() yields null, for a node with no parent, the call throws NullPointerException.
	 */
	public void removeFromParent() {
		getParent().remove(this);
	}

	/**
	 * The Hibernate session is not stored, so the later Session-taking and Session-free calls
	 * cannot pick it up.
	 */
	@Override
	public void setSession(Session _session) {

	}

	/**
	 * Session-first overload. The Session is not used, so a closed or null session gives the same
	 * null.
	 */
	public Vector<Argument> getCaseData(Session session, TestSet ts, String tcase)
			throws Exception {
		return null;
	}

	public Vector<String> getAllGroupName() throws Exception {
		return null;
	}

	public boolean isGroupExist(String group) {
		return false;
	}

	public boolean isGroupExist(String group, int type, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	public boolean removeGroup(String group) {
		return false;
	}

	public boolean updateGroup(String oldGroup, String newGroup) {
		return false;
	}

	/**
	 * A call such as updateGroupName("a", "b", null) matches both this String form and the
	 * Connection form above. It fails to compile until a cast or typed variable picks one.
	 */
	@Override
	public boolean updateGroupName(String oldName, String newName, String projectid)
			throws Exception {
		return false;
	}

	/**
	 * This three-argument addLeaf differs from the Connection form only by that last parameter,
	 * and both do nothing.
	 */
	public void addLeaf(String group, String name, String table)
			throws Exception {

	}

	public boolean removeLeaf(String group, String name) {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName)
			throws Exception {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version)
			throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc)
			throws Exception {
		return false;
	}

	public boolean updateLeafTable(String group, String name, String table) {
		return false;
	}

	public String[] getAllName() {
		return null;
	}

	public Map<SetTreeNode, Vector<TestSet>> getAll() throws Exception {
		return null;
	}

	public void deleteRqid(String casename) {

	}

	public Vector<Object> getAllExcept(Vector<String> vt) {
		return null;
	}

	public Vector getCaseByRqid(Vector v) {
		return null;
	}

	/**
	 * Returns a boxed Vector of Integer that is null, so there is no element to unbox and no empty
	 * list to iterate.
	 */
	public Vector<Integer> getCaseRunnerids(String tableName, String setName)
			throws Exception {
		return null;
	}

	public int getCasesCount(String tempSet) {
		return 0;
	}

	public Vector initCaseList(int id, int flag) {
		return null;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac) {
		return false;
	}

	public void setComponentRole(String tableName, String role)
			throws Exception {

	}

	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp, ComponentTreeNode newComp)
			throws Exception {
		return false;
	}

	public void updateRqid(String casename, int id) {

	}

	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value) throws Exception {
		return false;
	}

	public void addIOArg(TestSet ts, Vector<Argument> args) throws Exception {

	}

	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc) throws Exception {

	}

	public boolean removeIOArg(TestSet ts, int type, String name, String assign)
			throws Exception {
		return false;
	}

	public void addComponentToCase(TestSet set, ComponentTreeNode tcase)
			throws Exception {

	}

	public boolean addGroup(String group) throws Exception {
		return false;
	}

	public TestSet fillTestCase(String name, String table, TestSet set) {
		return null;
	}

	public void addCaseData(TestSet set, AbstractCase tcase) throws Exception {

	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase) throws Exception {
		return null;
	}

	/**
	 * Has the same parameter types as getCaseData(TestSet, String, Connection) in a different
	 * order, so where the Connection sits decides which overload binds.
	 */
	public Vector<Argument> getCaseData(Connection conn, TestSet ts, String tcase)
			throws Exception {
		return null;
	}

	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType) {
		return null;
	}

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

	public boolean isSetDuplicated(String setName) {
		return false;
	}

	public boolean removeCaseData(TestSet set, String caseName) {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac) {
		return false;
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase) throws Exception {

	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args) throws Exception {

	}

	public boolean updateGroupDesc(String name, String desc) throws Exception {
		return false;
	}

	public boolean updateGroupName(String oldName, String newName) throws Exception {
		return false;
	}

	/**
	 * This form declares no exception, while the Connection form above declares Exception. A
	 * caller's try block depends on which overload it picks.
	 */
	public ArrayList getManualCase(String name, String group) {
		return null;
	}

	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,
			String name, String group) {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name) {
		return false;
	}

	/**
	 * Declared as List, where the Connection overloads declare Vector. The null return fits
	 * either, but a caller that needs a Vector must cast.
	 */
	public List getTestSetAssign(String table, String setname) {
		return null;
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

	public TestSet getCaseByGroup(Connection conn, String groupName) throws Exception {
		return null;
	}

	/**
	 * The String project id is never parsed, so a non-numeric id such as "abc" raises no
	 * NumberFormatException.
	 */
	public Vector<String> getAllGroupName(String projectid) throws Exception {
		return null;
	}

	public boolean isGroupExist(String group, String projectid) {
		return false;
	}

	@Override
	public boolean removeGroup(String group, String projectid) {
		return false;
	}

	@Override
	public boolean updateGroup(String oldGroup, String newGroup, String projectid) {
		return false;
	}

	public boolean addGroup(String group, String projectid) throws Exception {
		return false;
	}

	public void addLeaf(String group, String name, String table, String projectid)
			throws Exception {
		
	}

	@Override
	public boolean removeLeaf(String group, String name, String projectid) {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName,
			String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version,
			String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc,
			String projectid) throws Exception {
		return false;
	}

	@Override
	public boolean updateLeafTable(String group, String name, String table,
			String projectid) {
		return false;
	}

	@Override
	public String[] getAllName(String projectid) {
		return null;
	}

	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectid)
			throws Exception {
		return null;
	}

	public boolean isSetDuplicated(String setName, String projectid) {
		return false;
	}

	public void deleteRqid(String casename, String projectid) {
		
	}

	public Vector<Object> getAllExcept(Vector<String> vt, String projectid) {
		return null;
	}

	/**
	 * Takes the project id as String. The three-argument form further down takes Connection and
	 * Integer instead.
	 */
	public Vector getCaseByRqid(Vector v, String projectid) {
		return null;
	}

	public TestSet fillTestCase(String name, String table, TestSet set,
			String projectid) {
		return null;
	}

	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			String projectid) throws Exception {
		return null;
	}

	public int getCasesCount(String tempSet, String projectid) {
		return 0;
	}

	public ArrayList getManualCase(String name, String group, String projectid) {
		return null;
	}

	public Vector initCaseList(int id, int flag, String projectid) {
		return null;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			String projectid) {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name,
			String projectid) {
		return false;
	}

	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,
			String name, String group, String projectid) {
		return false;
	}

	public void setComponentRole(String tableName, String role, String projectid)
			throws Exception {
		
	}

	public boolean updateComponentInCase(TestSet set,
											ComponentTreeNode oldComp,
											ComponentTreeNode newComp,
											String projectid) throws Exception {
		return false;
	}

	public void updateRqid(String casename, int id, String projectid) {
		
	}

	@Override
	public void addCaseData(TestSet set, AbstractCase tcase, String projectid)
			throws Exception {
		
	}

	public void addIOArg(TestSet ts, Vector<Argument> args, String projectid)
			throws Exception {
		
	}

	/**
	 * Has six parameters like addIOArg(TestSet, int, String, String, String, Connection), and the
	 * type of the last one, String against Connection, is what separates them.
	 */
	@Override
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value) throws Exception {
		
	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase, String projectid)
			throws Exception {
		return null;
	}

	@Override
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType, String projectid) {
		return null;
	}

	public Vector<String[]> getIOArg(TestSet ts, int type, String projectid) {
		return null;
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name,
			String projectid) {
		return null;
	}

	public Vector<String> getIOVector(TestSet ts, int type, String projectid) {
		return null;
	}

	public Vector<String> getOutArgVector(TestSet ts, int type, String projectid) {
		return null;
	}

	@Override
	public boolean removeCaseData(TestSet set, String caseName, String projectid) {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac,
			String projectid) {
		return false;
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
									AbstractCase newCase, String projectid)
			throws Exception {
		
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
									Vector<Argument> args, String projectid)
			throws Exception {
		
	}

	/**
	 * Overloads taking both a Connection and a String project id begin here. Neither is read, and
	 * the Connection is left open for the caller to manage.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn, String projectid) throws Exception {

	}

	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			String projectid) throws Exception {

	}

	public boolean addGroup(String group, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public void addLeaf(String group, String name, String table, Connection conn,
			String projectid) throws Exception {

	}

	public void deleteRqid(String casename, Connection conn, String projectid) {

	}

	public TestSet fillTestCase(String name, String table, TestSet set,
			Connection conn, String projectid) {
		return null;
	}

	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public Vector<Object> getAllExcept(Vector<String> vt, Connection conn,
			String projectid) {
		return null;
	}

	public TestSet getCaseByGroup(Connection conn, String groupName,
			String projectid) throws Exception {
		return null;
	}

	/**
	 * Takes the project id as Integer, unlike its String siblings. A String id cannot bind here,
	 * while an int literal such as 7 is boxed to reach this overload.
	 */
	public Vector getCaseByRqid(Vector v, Connection conn, Integer projectid) {
		return null;
	}

	public TestSet getCaseInfo(String caseName, Connection conn, String projectid) {
		return null;
	}

	public TestSet getCaseInfoByCaseName(String caseName, Connection conn,
			String projectid) {
		return null;
	}

	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	public int getCasesCount(String tempSet, Connection conn, String projectid) {
		return 0;
	}

	public ArrayList getManualCase(String name, String group, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public Vector initCaseList(int id, int flag, Connection conn, String projectid) {
		return null;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name,
			Connection conn, String projectid) {
		// groupname and name are not matched against anything, so a blank or unknown pair gives
		// the same false as a real one.
		return false;
	}

	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,
			String name, String group, Connection conn, String projectid) {
		return false;
	}

	public void setComponentRole(String tableName, String role, Connection conn,
			String projectid) throws Exception {

	}

	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp, ComponentTreeNode newComp,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public void updateRqid(String casename, int id, Connection conn, String projectid) {

	}

	public void addCaseData(TestSet set, AbstractCase tcase, Connection conn,
			String projectid) throws Exception {

	}

	public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn,
			String projectid) throws Exception {

	}

	/**
	 * Three seven-parameter addIOArg overloads exist. This one, (..., desc, conn, "p"), is chosen
	 * by a Connection in sixth place. A null sixth argument followed by a String is ambiguous with
	 * the (..., value, projectid) form below and does not compile.
	 */
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, Connection conn, String projectid) throws Exception {

	}

	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value, Connection conn, String projectid)
			throws Exception {

	}

	/**
	 * Chosen when the sixth and seventh arguments are both Strings, as in addIOArg(ts, 1, "n",
	 * "a", "d", "v", "p").
	 */
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value, String projectid) throws Exception {

	}

	public Vector<String> getAllGroupName(Connection conn, String projectid)
			throws Exception {
		return null;
	}

	public String[] getAllName(Connection conn, String projectid) {
		return null;
	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	/**
	 * This Connection-first form and the TestSet-first one above take the same four types in
	 * different orders, and both return null.
	 */
	public Vector<Argument> getCaseData(Connection conn, TestSet ts, String tcase,
			String projectid) throws Exception {
		return null;
	}

	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType, Connection conn, String projectid) throws Exception {
		return null;
	}

	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	public Vector<String> getIOVector(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public List getTestSetAssign(String table, String setname, String projectid) {
		return null;
	}

	public boolean isGroupExist(String group, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public boolean isSetDuplicated(String setName, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public boolean removeCaseData(TestSet set, String caseName, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public boolean removeGroup(String group, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public boolean removeIOArg(TestSet ts, int type, String name,
			String assign, Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean removeIOArg(TestSet ts, int type, String name,
			String assign, String projectid) throws Exception {
		return false;
	}

	public boolean removeLeaf(String group, String name, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, Connection conn, String projectid) throws Exception {

	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, Connection conn, String projectid) throws Exception {

	}

	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value, String projectid) throws Exception {
		return false;
	}

	public boolean updateGroup(String oldGroup, String newGroup, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public boolean updateGroupDesc(String name, String desc, Connection conn,
			String projectid) throws Exception {
		return false;
	}

	public boolean updateGroupDesc(String name, String desc, String projectid)
			throws Exception {
		return false;
	}

	public boolean updateGroupName(String oldName, String newName,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafTable(String group, String name, String table,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean updateLeafVersion(String group, String name,
			String version, Connection conn, String projectid) throws Exception {
		return false;
	}

	/**
	 * Returns no dependency node for any set or case name, so callers must handle null before
	 * reading the node.
	 */
	@Override
	public ComponentTreeNode returnComponentDep(TestSet set, String caseName,
			Connection conn, String projectId) {
		return null;
	}

	@Override
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp, ComponentTreeNode newComp,
			Vector<Argument> args, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	/**
	 * Reports false for every name, so a rename check never flags a clash, whether newName equals
	 * oldName or not.
	 */
	@Override
	public boolean isDepNameExist(TestSet set, String newName, String oldName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean isParameterExist(TestSet set, String name, String oldname,
			int type, Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * This Integer overload is void, while setDatabase(int) at the end returns a String.
	 * setDatabase(5) binds to the int form without boxing, and setDatabase(Integer.valueOf(5))
	 * binds here.
	 */
	public void setDatabase(Integer projectId) {
		
	}

	@Override
	public boolean updateGroupInfo(String oldName, String newName,
			String desc, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	public boolean isGroupExist(String group, String oldName, int type,
			Connection conn, String projectId) {
		return false;
	}

	/**
	 * The qstr filter is not read, so every query string yields the same null map.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn,String qstr,
			String projectId) throws Exception {
		return null;
	}

	/**
	 * The reqid is taken as int here, while updateReqStatus below takes it as String. Neither is
	 * read.
	 */
	@Override
	public boolean deleteCaseByRq(String tableName, String projectid, int reqid, Connection conn) {
		return false;
	}

	@Override
	public boolean updateReqStatus(Connection conn, String projectid,String reqid) {
		return false;
	}

	@Override
	public void updateRqid(String tablename, String casename, int id, Connection conn,
			String projectid) {
		
	}

	public void updateRqid(String tablename, String casename, int id, String projectid) {
		
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, String clazz,
			Connection conn, String projectId) {
		return null;
	}

	public boolean addGroup(String group, String name,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * Unlike addLeaf and every other DAO boolean here, this returns true. A caller that branches
	 * on the result takes its success path, though no argument is read.
	 */
	@Override
	public boolean addLeaf2(String group, String name, String table,
			Connection conn, String projectId) throws Exception {
		return true;
	}

	/**
	 * Returns 0 for any project, so two calls in a row both yield 0.
	 */
	@Override
	public int getNextRQId(Connection conn, String projectId) {
		return 0;
	}

	@Override
	public Map getTreeNodeByGroup(String group, String name, Connection conn,
			String projectId) {
		return null;
	}

	/**
	 * One of three getCaseAllData overloads. This one takes (Connection, TestSet, String) and
	 * returns a Vector, while the others take a set name, case name and int project id and return
	 * a raw Map.
	 */
	@Override
	public Vector<Argument> getCaseAllData(Connection conn, TestSet ts,
			String projectid) throws Exception {
		return null;
	}

	public void replaceCaseAllData(TestSet set, Vector<Argument> args,
			Connection conn, String projectid) throws Exception {
		
	}

	/**
	 * The element type is written fully qualified because javax.swing.tree.TreeNode is imported
	 * under the same simple name, and the two are different types.
	 */
	@Override
	public List<com.ixvavex.testcenter.FormBean.TreeNode> getTreeNode(Connection conn, String group,
			String name, String projectId) throws SQLException {
		return null;
	}

	@Override
	public String getCaseParentByName(String groupname, Connection conn,
			String projectid) throws SQLException {
		return null;
	}

	public boolean copyCaseDepend(String targetSetName,
			String sourceSetName, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	public boolean copyCaseIO(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copySetDepend(String targetSetName,
			String sourceSetName, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	@Override
	public boolean copySetIO(String targetSetName, String sourceSetName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * Returns a raw List, where getManualCase returns a raw ArrayList. Both are null here.
	 */
	@Override
	public List getManualCasex(String name, String group, Connection conn,
			String projectId) {
		return null;
	}

	public boolean copyManualCase(String targetGroup, String targetName,
			String sourceSetName, Connection conn, String projectId)
			throws Exception {
		return false;
	}

	@Override
	public TestSet getManualCaseForPrecondition(String name, String group,
			Connection conn, String projectId) {
		return null;
	}

	@Override
	public boolean updateCaseParent(String oldName, String newName,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean saveManualCaseOfCasex(List manualCases, String name,
			String group, Connection conn, String projectId) {
		return false;
	}

	@Override
	public boolean isCaseExist(String group, String newName, String oldName, int type,
			Connection conn, String projectId) {
		return false;
	}

	/**
	 * Returns a Vector of String table names, whereas getCaseTableNameBySceneId returns a Vector
	 * of Integer. Both are null.
	 */
	public Vector<String> getCaseTableNameByReqId(int reqid, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	public boolean removeCaseGroup(String group, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	/**
	 * Table and group are Strings here, while the int-keyed copyLeaf further down takes a pkId and
	 * an int targetGroup. A call's argument types decide which empty body runs.
	 */
	public void copyLeaf(String targetGroup, String targetName,
			String targetTable, String sourceTable, Connection conn,
			String projectid) throws Exception {
		
	}

	@Override
	public void updateComponentRole(String newrole, String oldrole,
			Connection conn, String projectId) throws Exception {
		
	}

	@Override
	public boolean checkRunName(String runName, String projectId, Connection conn)
			throws Exception {
		return false;
	}

	@Override
	public Map getNoBoundTreeNodeByGroup(String group, String name,
			Connection conn, String projectId) throws Exception {
		return null;
	}

	/**
	 * Returns boolean, while the String casenames form below returns void. A null second argument
	 * matches both AbstractCase and String and does not compile without a cast.
	 */
	@Override
	public boolean removeCaseInSetInfo(TestSet set, AbstractCase ac,
			Connection conn, String projectId) throws SQLException {
		return false;
	}

	@Override
	public void deleteReqRelationDeletedCase(String tableName, String name,
			Connection conn, String projectId) throws SQLException {
		
	}

	public boolean removeManualCaseOfCase(String name, String group,
			Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public String getTableName(String group, String name,
			Connection conn, String projectId) throws SQLException {
		return null;
	}

	/**
	 * The state, operator and set name are not recorded anywhere, so nothing can later be read
	 * back about the audit.
	 */
	@Override
	public void AuditingCase(String state, String operator, String setName, Connection conn, String projectid) throws Exception{
		
	}

	@Override
	public TestSet getManualCaseForPrecondition1(String tableName, Connection conn,
			String projectId) {
		return null;
	}

	/**
	 * Reports false for every table name, so no case is ever seen as audited.
	 */
	@Override
	public boolean caseIsAudited(String tableName, Connection conn,String projectId) throws Exception {
		return false;
	}

	@Override
	public void updatePrecondition(String precondition, String tableName, Connection conn,
			String projectId) throws Exception {
		
	}

	@Override
	public void addGroupList(RequirementTreeNode node, Connection conn,
			String projectId) throws SQLException {
		
	}

	/**
	 * The returnNames list is left exactly as passed in. A caller that passes an empty list still
	 * holds an empty list afterwards.
	 */
	@Override
	public void getExitNodeByReqName(List<String> returnNames, Connection conn,
			String projectId) throws SQLException {
		
	}

	public String deleteAllSelectedCase(String tableNames, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	/**
	 * Returns a null String, so a caller that uses the result as a name must check for null first.
	 */
	@Override
	public String addSetDuplicate(String tableName, String setName,
			Connection conn, String projectId) throws Exception {
		return null;
	}

	@Override
	public void removeCaseInSetInfo(TestSet set, String casenames,
			Connection conn, String projectId) throws SQLException {
		
	}

	@Override
	public Vector<Integer> getCaseTableNameBySceneId(int reqid, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	public void addUserToAuditing(String[] users, int caseId, Date date,
			Connection conn, int projectId) throws SQLException {
		
	}

	/**
	 * Differs from the form above only by the int userId between date and conn. The users array,
	 * date and ids are all ignored.
	 */
	@Override
	public void addUserToAuditing(String[] users, int caseId, Date date,
			int userId, Connection conn, int projectId) throws SQLException {
		
	}

	/**
	 * The boxed Integer result is null, so assigning it to an int unboxes it and throws
	 * NullPointerException.
	 */
	public Integer getCaseIdByTableName(String tableName, Connection conn,
			String projectid) throws SQLException {
		return null;
	}

	@Override
	public void saveSetSequence(String[] ob, String setName,
			Connection conn, String projectId) throws SQLException {
		
	}

	@Override
	public String[] getCaseInfoById(int pk_Id, Connection conn, String projectid)
			throws SQLException {
		return null;
	}

	/**
	 * Returns null, not an empty map, so calling get() on the result throws NullPointerException.
	 */
	@Override
	public Map<String, String> getAuditedUsers(int caseId, Connection conn,
			int projectId) throws SQLException {
		return null;
	}

	public void updateRefleshRelation(String target,
			String dependObj, String dependName,int state, int type,
			Connection conn,String projectId) throws SQLException {
		
	}

	@Override
	public Map getRefleshState(String targetObj, int type,
			Connection conn,String projectId) throws SQLException {
		return null;
	}

	@Override
	public void setUername(String username) {
		
	}

	public void setUserDataCondition(UserDataCondition udtion) {

	}

	@Override
	public void deleteRefleshRelation(String target, String caseName, String dependObj ,int type , Connection conn,String projectId) throws SQLException {
		
	}

	/**
	 * Its int project id separates it from the Vector-returning overload, which takes a TestSet
	 * and no case name.
	 */
	@Override
	public Map getCaseAllData(Connection conn, String setName, String caseName, int projectId)
			throws Exception {
		return null;
	}

	/**
	 * This five-argument addGroup returns a String, not a boolean, and the String is null. A
	 * caller cannot test it for success the way it tests the four-argument form.
	 */
	public String addGroup(String parentId, String group, String name,Connection conn, String projectId)
			throws Exception {
		return null;
	}

	@Override
	public boolean removeIOArg(TestSet set, String caseName, Connection conn,String projectId)
			throws Exception {
		return false;
	}

	@Override
	public boolean isGroupExist(String parentId, String group, String oldName, int type, Connection conn, String projectId) {
		return false;
	}

	public boolean removeRelationFile(String path, String tableName, Connection conn, String projectId)
			throws SQLException {
		return false;
	}

	@Override
	public String deleteAllSelectedCase(String path, String tableNames, Connection conn,
			String projectId) throws SQLException {
		return null;
	}

	public boolean removeCaseGroup(String group, String path, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	/**
	 * int project id variant. copyCaseDepend(t, s, conn, 2) binds here, and copyCaseDepend(t, s,
	 * conn, "2") binds to the String one.
	 */
	@Override
	public boolean copyCaseDepend(String targetSetName, String sourceSetName, Connection conn, int projectId)
			throws Exception {
		return false;
	}

	@Override
	public boolean copyCaseIO(String targetSetName, String sourceSetName, Connection conn, int projectId)
			throws Exception {
		return false;
	}

	@Override
	public void copyLeaf(int pkId, int targetGroup, String targetName, String targetTable, String sourceTable,
			Connection conn, int projectid) throws Exception {
		
	}

	@Override
	public boolean copyManualCase(String targetGroup, String targetName, String sourceSetName, Connection conn,
			int projectId) throws Exception {
		return false;
	}

	/**
	 * allcase is typed as Object and never inspected, so any value, null included, gives null.
	 */
	@Override
	public Vector<Map> getRoleCase(Connection conn, Object allcase) {
		return null;
	}

	/**
	 * PreparedStatement is a Statement, not a Connection, so passing one selects this overload
	 * over the Connection-first forms.
	 */
	@Override
	public Map getCaseAllData(PreparedStatement pstmt, String setName, String caseName,
			int projectId) throws Exception {
		return null;
	}

	/**
	 * A literal null second argument matches both this Statement form and the Connection form
	 * above and does not compile without a cast. Either way the Integer result is null.
	 */
	@Override
	public Integer getCaseIdByTableName(String tableName, Statement stmt, String projectid)
			throws SQLException {
		return null;
	}

	public boolean removeCaseGroup(String group, String path, List deleteNodeList, Statement stmt,
			String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean removeManualCaseOfCase(String name, String group, Statement stmt, String projectId)
			throws Exception {
		return false;
	}

	@Override
	public boolean removeRelationFile(String path, String tableName, Statement stmt, String projectId)
			throws SQLException {
		return false;
	}

	@Override
	public void updateRefleshRelation(String target, String dependObj, String dependName, int state, int type,
			Statement stmt, String projectId) throws SQLException {
		
	}

	/**
	 * Takes a Connection, while the raw-List form above takes a Statement, so the fourth
	 * argument's type selects between them.
	 */
	@Override
	public boolean removeCaseGroup(String group, String path, List<String> deleteNodeList, Connection conn,
			String projectId) throws Exception {
		return false;
	}

	/**
	 * The JSONObject parameters are not read, so an empty object and a full one both yield null.
	 */
	@Override
	public String addGroup(String parentId, String group, String name, JSONObject jsonParam, Connection conn,
			String projectId) throws Exception {
		return null;
	}
	
	/**
	 * The messages, error strings, image names and byte arrays for images, files and videos are
	 * all dropped. No field holds them, so the caller may reuse the arrays at once.
	 */
	@Override
	public void logResult(String[] logmsg, String[] errmsg,
			String[] imgnames, byte[][] images, byte[][] files,
			byte[][] videos) {
		
	}

	/**
	 * This int overload returns a null String, while setDatabase(Integer) is void. A caller that
	 * passes a primitive int and uses the result gets null.
	 */
	@Override
	public String setDatabase(int projectId) {
		return null;
	}

}
