/*
 * Models one test case as a leaf in a Swing tree and also stands in for the test-case data-access
 * contract. The tree methods report no children, ignore inserts, removals and user objects, and
 * hand removeFromParent to the parent node. Beyond the constructors and tree methods, each
 * operation does no work: void ones return at once, lookups give null, checks give false (addLeaf2
 * gives true), and counts and ids give 0. No fields are declared, so calls share no state here;
 * whatever state an instance has lives in AbstractCase. Connections, statements, sessions and
 * project ids passed in are never read, so the caller keeps ownership of them.
 */
package com.ralrivo.tc.dao;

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
 * Declares no fields, so each instance carries only what AbstractCase holds. None of the
 * data-access methods below read or write that state or any database, whichever overload is
 * called.
 */
public class TestCase extends AbstractCase implements ITestCaseDAO{

	/**
	 * Forwards everything to AbstractCase but fixes the fourth superclass argument at 0, so
	 * callers of this constructor cannot choose it. A null parent, name or data is passed on
	 * unchecked; any check happens in AbstractCase.
	 */
	public TestCase(TestSet parent, String name, String clazz, String role,
			String data) {
		super(parent, name, clazz, 0, role, data);
	}

	/**
	 * Relies on AbstractCase's no-argument constructor through the implicit super() call, so every
	 * field keeps that constructor's defaults.
	 */
	public TestCase() {
	}

	/**
	 * Ignores the notification and never reads the argument, so passing null is harmless and
	 * nothing is propagated to listeners or the tree.
	 */
	public void caseStateChanged(AbstractCase testCase) {
		
	}

	/**
	 * Fixed at true for every instance, so tree models that decide leaf status from isLeaf always
	 * draw this node without an expand handle.
	 */
	@Override
	public boolean isLeaf() {
		return true;
	}

	/**
	 * Agrees with isLeaf and getAllowsChildren, so DefaultTreeModel reports a leaf whether its
	 * asksAllowsChildren flag is true or false.
	 */
	@Override
	public int getChildCount() {
		return 0;
	}

	/**
	 * Fixed at false, which matches getChildCount being 0; a model asking allowsChildren and one
	 * counting children both reach the leaf answer.
	 */
	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	/**
	 * Gives null, not an empty enumeration, so code walking children must test for null before
	 * calling hasMoreElements.
	 */
	@Override
	public Enumeration children() {
		return null;
	}

	/**
	 * Gives 0 for any argument, including null or a node that was never inserted, because no child
	 * list exists to search.
	 */
	@Override
	public int getIndex(TreeNode node) {
		return 0;
	}

	/**
	 * Gives null for any index, negative or large, with no IndexOutOfBoundsException, since no
	 * child list is consulted.
	 */
	@Override
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	/**
	 * Drops the child without touching it, so the child's own parent reference is not set to this
	 * node and getChildCount stays 0.
	 */
	@Override
	public void insert(MutableTreeNode child, int index) {
		
	}

	/**
	 * Nothing is stored, so there is nothing to remove; any index, even a negative one, is
	 * accepted without error.
	 */
	@Override
	public void remove(int index)
	{
	}
	
	/**
	 * Accepts any node, including null, and changes nothing, which keeps the node childless as the
	 * other tree methods report.
	 */
	@Override
	public void remove(MutableTreeNode node)
	{
	}
	
	/**
	 * Discards the value, so the user object seen by tree renderers stays whatever AbstractCase
	 * supplies.
	 */
	@Override
	public void setUserObject(Object object) {
	}
	
	/**
	 * Uses the result of getParent directly, so a node with no parent throws NullPointerException
	 * here. The unlinking itself is done by the parent's remove, which receives this node; this
	 * method does not clear its own parent reference.
	 */
	@Override
	public void removeFromParent()
	{
		getParent().remove(this);
	}

	/**
	 * Stores nothing for either argument, so a component added through this path cannot be read
	 * back by any lookup in this class.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase) throws Exception {
	}
	
	/**
	 * Gives false for every group name, null included, and writes nothing, so callers that treat
	 * false as a refused add will see every add refused.
	 */
	public boolean addGroup(String group) throws Exception {
		return false;
	}

	/**
	 * Returns normally without storing the leaf; the declared Exception is never thrown from this
	 * body.
	 */
	public void addLeaf(String group, String name, String table) throws Exception {
	}
	
	public void deleteRqid(String casename) {
	}

	/**
	 * Neither fills nor returns the TestSet passed in; callers that chain on the result must check
	 * for null, because the argument is not handed back.
	 */
	public TestSet fillTestCase(String name, String table, TestSet set){
		return null;
	}

	/**
	 * Gives null rather than an empty map, so iterating its entries without a null check throws
	 * NullPointerException.
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAll() throws Exception {
		return null;
	}
	
	/**
	 * The exclusion vector is not read, so null or empty input behaves the same as any other
	 * input.
	 */
	public Vector<Object> getAllExcept(Vector<String> vt) {
		return null;
	}

	/**
	 * Takes and returns raw Vectors; the input is not inspected, so its element type does not
	 * matter here.
	 */
	public Vector getCaseByRqid(Vector v){
		return null;
	}

	/**
	 * Gives null, not an empty vector, so callers that loop over runner ids need a null check
	 * first.
	 */
	public Vector<Integer> getCaseRunnerids(String tableName, String setName) throws Exception {
		return null;
	}

	/**
	 * Gives 0 for any set name, known or not, so a result of 0 cannot tell a missing set from an
	 * empty one.
	 */
	public int getCasesCount(String tempSet){
		return 0;
	}
	
	/**
	 * Neither id nor flag is read, so every pair of values gives the same null result.
	 */
	public Vector initCaseList(int id, int flag) {
		return null;
	}
	
	/**
	 * Leaves the TestSet unchanged and gives false, so a caller that checks the result sees the
	 * removal as not done.
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase ac){
		return false;
	}
	
	public void setComponentRole(String tableName, String role) throws Exception {
	}
	
	/**
	 * Gives false whatever the old and new components are; the TestSet keeps its current
	 * component.
	 */
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp, ComponentTreeNode newComp) throws Exception {
		return false;
	}
	
	public void updateRqid(String casename, int id) {
	}

	/**
	 * Records no case data, so a later getCaseData call for the same set and case does not see
	 * this case.
	 */
	public void addCaseData(TestSet set,
			AbstractCase tcase) throws Exception {
	}

	/**
	 * The argument vector is not iterated, so null or empty vectors are accepted and nothing is
	 * stored.
	 */
	public void addIOArg(TestSet ts, Vector<Argument> args) throws Exception {
	}

	/**
	 * Like the other addIOArg forms, stores no name, assignment or description, so getIOArg and
	 * getIOVector return nothing added here.
	 */
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc) throws Exception {
	}
	
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value) throws Exception {
	}
	
	public Vector<String> getAllGroupName() throws Exception {
		return null;
	}
	
	public String[] getAllName() {
		return null;
	}
	
	/**
	 * Gives null instead of a vector of arguments, so code that reads size or iterates must guard
	 * against null.
	 */
	public Vector<Argument> getCaseData(TestSet ts,
			String tcase) throws Exception{
		return null;
	}
	
	/**
	 * Same result as the TestSet-first form; the Connection is neither used nor closed, so the
	 * caller still has to close it.
	 */
	public Vector<Argument> getCaseData(Connection conn,
			TestSet ts, String tcase) throws Exception{
		return null;
	}

	/**
	 * The dependency type is not examined, so every DEP_TYPE value gives the same null list.
	 */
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

	/**
	 * Reports false for every name, so a check-then-add sequence always goes on to addGroup, which
	 * in turn reports false.
	 */
	public boolean isGroupExist(String group) {
		return false;
	}

	/**
	 * Reports no duplicate for any set name, so duplicate checks built on it never block a save.
	 */
	public boolean isSetDuplicated(String setName) {
		return false;
	}

	public boolean removeCaseData(TestSet set, String caseName) {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac) {
		return false;
	}

	public boolean removeGroup(String group) {
		return false;
	}

	/**
	 * The declared Exception is never thrown; the false result is the only outcome for any type,
	 * name or assignment.
	 */
	public boolean removeIOArg(TestSet ts, int type, String name, String assign) throws Exception {
		return false;
	}

	public boolean removeLeaf(String group, String name, Connection conn) {
		return false;
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase) throws Exception {
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args) throws Exception {
	}

	/**
	 * The property and value are not applied to the case, and false is the answer for every
	 * combination.
	 */
	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value) throws Exception {
		return false;
	}

	public boolean updateGroup(String oldGroup, String newGroup) {
		return false;
	}

	public boolean updateGroupDesc(String name, String desc) throws Exception {
		return false;
	}

	public boolean updateGroupName(String oldName, String newName) throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc) throws Exception {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName) throws Exception {
		return false;
	}

	public boolean updateLeafTable(String group, String name, String table) {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version) throws Exception {
		return false;
	}

	/**
	 * Raw ArrayList return; callers get null rather than an empty list and must check before
	 * iterating.
	 */
	public ArrayList getManualCase(String name, String group) {
		return null;
	}

	/**
	 * The list of manual cases is not read, so its contents, null included, have no effect on the
	 * false result.
	 */
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,
			String name, String group) {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name) {
		return false;
	}

	public List getTestSetAssign(String table, String setname){
		return null;
	}

	/**
	 * The Hibernate session is not kept in any field, so later calls never use it; the caller
	 * stays responsible for closing it.
	 */
	@Override
	public void setSession(Session _session) {
	}

	/**
	 * The Session is not used to run a query; the result is null for every set and case name.
	 */
	public Vector<Argument> getCaseData(Session session, TestSet ts,
			String tcase) throws Exception {
		return null;
	}

	/**
	 * From here, the overloads that take a Connection never read, commit, roll back or close it;
	 * the caller opened it and must close it.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn) throws Exception {
	}

	public boolean addGroup(String group, Connection conn) throws Exception {
		return false;
	}

	public void addLeaf(String group, String name, String table, Connection conn)
			throws Exception {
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
	 * Unlike the plain form, this overload declares Exception, but its body never throws it.
	 */
	public ArrayList getManualCase(String name, String group, Connection conn) throws Exception {
		return null;
	}

	public Vector initCaseList(int id, int flag, Connection conn) {
		return null;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			Connection conn) throws Exception {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name, Connection conn) {
		return false;
	}

	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases, String name, String group, Connection conn) {
		return false;
	}

	public void setComponentRole(String tableName, String role,
			Connection conn) throws Exception {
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

	/**
	 * Gives null rather than an empty vector of names, so callers building a list of groups need a
	 * null check.
	 */
	public Vector<String> getAllGroupName(Connection conn) throws Exception {
		return null;
	}

	public String[] getAllName(Connection conn) {
		return null;
	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase, Connection conn) throws Exception {
		return null;
	}

	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			DEP_TYPE depType, Connection conn) throws Exception {
		return null;
	}

	/**
	 * The declared Exception is never thrown; callers still have to catch or declare it because of
	 * the signature.
	 */
	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn) throws Exception {
		return null;
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name, Connection conn) throws Exception {
		return null;
	}

	public Vector<String> getIOVector(TestSet ts, int type, Connection conn) throws Exception {
		return null;
	}

	public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn) throws Exception {
		return null;
	}

	/**
	 * Gives a typed Vector<String> here, while the no-Connection form before it gives a raw List;
	 * both give null.
	 */
	public Vector<String> getTestSetAssign(String table, String setname,
			Connection conn) throws Exception {
		return null;
	}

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

	public boolean removeIOArg(TestSet ts, int type, String name, String assign, Connection conn) throws Exception {
		return false;
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, Connection conn) throws Exception {
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, Connection conn) throws Exception {
	}

	public boolean updateCaseInSet(TestSet set, String caseName, String property, String value, Connection conn) throws Exception {
		return false;
	}

	public boolean updateGroup(String oldGroup, String newGroup, Connection conn) throws Exception {
		return false;
	}

	public boolean updateGroupDesc(String name, String desc, Connection conn) throws Exception {
		return false;
	}

	public boolean updateGroupName(String oldName, String newName, Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafDesc(String group, String name, String desc, Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafName(String group, String oldName, String newName, Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafTable(String group, String name, String table, Connection conn) throws Exception {
		return false;
	}

	public boolean updateLeafVersion(String group, String name, String version, Connection conn) throws Exception {
		return false;
	}

	public boolean removeLeaf(String group, String name) {
		return false;
	}

	public TestSet getCaseInfo(String caseName) {
		return null;
	}
	
	/**
	 * The Connection is ignored and the case name is not looked up, so no TestSet is built for any
	 * name.
	 */
	public TestSet getCaseInfo(String caseName, Connection conn) {
		return null;
	}
	
	public TestSet getCaseInfoByCaseName(String caseName, Connection conn) {
		return null;
	}

	/**
	 * The group name is not matched against anything; every call gives null.
	 */
	public TestSet getCaseByGroup(Connection conn, String groupName) throws Exception{
		return null;
	}
	
	/**
	 * The overloads that add a projectid never parse or check it, so null, empty or malformed ids
	 * cause no error.
	 */
	@Override
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn, String projectid) throws Exception {
		
	}

	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			String projectid) throws Exception {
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

	/**
	 * This form takes the project id as Integer, unlike its String neighbours; neither the vector
	 * nor the id is read.
	 */
	@Override
	public Vector getCaseByRqid(Vector v, Connection conn, Integer projectid) {
		return null;
	}

	public Vector getCaseByRqid(Vector v, String projectid) {
		return null;
	}

	@Override
	public TestSet getCaseInfo(String caseName, Connection conn,
			String projectid) {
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

	/**
	 * Gives 0 for every set and project, so per-project counts cannot be told apart.
	 */
	@Override
	public int getCasesCount(String tempSet, Connection conn, String projectid) {
		return 0;
	}

	public int getCasesCount(String tempSet, String projectid) {
		return 0;
	}

	@Override
	public ArrayList getManualCase(String name, String group, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public ArrayList getManualCase(String name, String group, String projectid) {
		return null;
	}

	@Override
	public Vector initCaseList(int id, int flag, Connection conn, String projectid) {
		return null;
	}

	public Vector initCaseList(int id, int flag, String projectid) {
		return null;
	}

	@Override
	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			String projectid) {
		return false;
	}

	@Override
	public boolean removeManualCase(int seq, String groupname, String name,
			Connection conn, String projectid) {
		return false;
	}

	public boolean removeManualCase(int seq, String groupname, String name,
			String projectid) {
		return false;
	}

	@Override
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,
			String name, String group, Connection conn, String projectid) {
		return false;
	}

	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases,
			String name, String group, String projectid) {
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
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp, String projectid) throws Exception {
		return false;
	}

	/**
	 * Neither the case name nor the id is stored, so no later call in this class can return the
	 * new association.
	 */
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

	@Override
	public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn,
			String projectid) throws Exception {
		
	}

	@Override
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, Connection conn, String projectid) throws Exception {
		
	}

	/**
	 * The value argument is not kept either; this seven-argument form behaves the same as the
	 * shorter addIOArg forms.
	 */
	@Override
	public void addIOArg(TestSet ts, int type, String name, String assign,
			String desc, String value, Connection conn, String projectid)
			throws Exception {
		
	}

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

	public Vector<Argument> getCaseData(TestSet ts, String tcase,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	@Override
	public Vector<Argument> getCaseData(Connection conn, TestSet ts,
			String tcase, String projectid) throws Exception {
		return null;
	}

	public Vector<Argument> getCaseData(TestSet ts, String tcase, String projectid) throws Exception {
		return null;
	}
	/**
	 * Both the dependency type and project id are ignored, so every call gives null.
	 */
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
	
	@Override
	public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn, String projectid) throws Exception {
		return null;
	}

	public Vector<String[]> getIOArg(TestSet ts, int type, String projectid) {
		return null;
	}
	@Override
	public Vector<String> getIOAssign(TestSet ts, int type, String name,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	public Vector<String> getIOAssign(TestSet ts, int type, String name, String projectid) {
		return null;
	}

	public Vector<String> getIOVector(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public Vector<String> getIOVector(TestSet ts, int type, String projectid) {
		return null;
	}

	public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn,
			String projectid) throws Exception {
		return null;
	}

	public Vector<String> getOutArgVector(TestSet ts, int type, String projectid) {
		return null;
	}

	@Override
	public Vector<String> getTestSetAssign(String table, String setname,
			Connection conn, String projectid) throws Exception {
		return null;
	}

	/**
	 * Gives a raw List, while the Connection form before it gives Vector<String>; both give null.
	 */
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

	public boolean isSetDuplicated(String setName, Connection conn, String projectid)
			throws Exception {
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

	public boolean removeCaseInSet(TestSet set, AbstractCase ac,
			Connection conn, String projectid) throws Exception {
		return false;
	}

	public boolean removeCaseInSet(TestSet set, AbstractCase ac,
			String projectid) {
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

	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, Connection conn, String projectid)
			throws Exception {
		
	}

	@Override
	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, Connection conn, String projectid)
			throws Exception {
		
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			AbstractCase newCase, String projectid) throws Exception {
		
	}

	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, String projectid) throws Exception {
		
	}

	@Override
	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value, Connection conn, String projectid)
			throws Exception {
		return false;
	}
	
	@Override
	public boolean updateCaseInSet(TestSet set, String caseName,
			String property, String value, String projectid) throws Exception {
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
	 * The type code is not compared with anything, so every group name, type and project gives
	 * false.
	 */
	public boolean isGroupExist(String group, int type, Connection conn, String projectid) throws Exception {
		return false;
	}

	/**
	 * Gives null instead of a component, so callers that read the dependent component must test
	 * for null.
	 */
	@Override
	public ComponentTreeNode returnComponentDep(TestSet set, String caseName, Connection conn, String projectId) {
		return null;
	}

	/**
	 * The argument vector is not applied to either component, and the result is false for every
	 * input.
	 */
	@Override
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp, ComponentTreeNode newComp, Vector<Argument> args, Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * Reports the name as free for every old/new pair, so rename checks built on it never reject a
	 * name.
	 */
	@Override
	public boolean isDepNameExist(TestSet set, String newName, String oldName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean isParameterExist(TestSet set, String name, String oldname, int type, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean updateGroupInfo(String oldName, String newName, String desc, Connection conn, String projectId) throws Exception {
		return false;
	}

	public boolean isGroupExist(String group, String oldName, int type, Connection conn, String projectId) {
		return false;
	}

	/**
	 * The query string is not read or run, so any text, empty or null included, gives the same
	 * null map.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn, String qstr, String projectId) throws Exception {
		return null;
	}

	@Override
	public boolean deleteCaseByRq(String tableName, String projectid, int reqid, Connection conn) {
		return false;
	}

	/**
	 * The requirement id is not looked up and no status is changed; false is returned for every
	 * id.
	 */
	@Override
	public boolean updateReqStatus(Connection conn, String projectid, String reqid) {
		return false;
	}

	/**
	 * The extra table name is not read; like the other updateRqid forms, nothing is recorded.
	 */
	@Override
	public void updateRqid(String tablename, String casename, int id, Connection conn, String projectid) {
	}

	public void updateRqid(String tablename, String casename, int id, String projectid) {
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, String clazz, Connection conn, String projectId) {
		return null;
	}

	public boolean addGroup(String group, String name, Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * Differs from addLeaf by reporting true, so a caller checking the result sees success
	 * although no leaf is stored.
	 */
	@Override
	public boolean addLeaf2(String group, String name, String table, Connection conn, String projectId) throws Exception {
		return true;
	}

	/**
	 * Gives 0 on every call, so two calls in a row return the same value and cannot by themselves
	 * yield distinct ids.
	 */
	@Override
	public int getNextRQId(Connection conn, String projectId) {
		return 0;
	}

	@Override
	public Map getTreeNodeByGroup(String group, String name, Connection conn, String projectId) {
		return null;
	}

	@Override
	public Vector<Argument> getCaseAllData(Connection conn, TestSet ts, String projectid) throws Exception {
		return null;
	}

	public void replaceCaseAllData(TestSet set, Vector<Argument> args, Connection conn, String projectid) throws Exception {
	}

	/**
	 * Declares SQLException, but no SQL runs, so the exception never comes from this body.
	 */
	@Override
	public List<com.ixvavex.testcenter.FormBean.TreeNode> getTreeNode(Connection conn, String group, String name, String projectId) throws SQLException {
		return null;
	}

	@Override
	public String getCaseParentByName(String groupname, Connection conn, String projectid) throws SQLException {
		return null;
	}

	/**
	 * Copies no dependencies from source to target; false is the result even when both names are
	 * equal.
	 */
	public boolean copyCaseDepend(String targetSetName, String sourceSetName, Connection conn, String projectId) throws Exception {
		return false;
	}

	public boolean copyCaseIO(String targetSetName, String sourceSetName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copySetDepend(String targetSetName, String sourceSetName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copySetIO(String targetSetName, String sourceSetName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public List getManualCasex(String name, String group, Connection conn, String projectId) {
		return null;
	}

	/**
	 * Neither the source set nor the target group and name are read, and no manual case is copied.
	 */
	public boolean copyManualCase(String targetGroup, String targetName, String sourceSetName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public TestSet getManualCaseForPrecondition(String name, String group, Connection conn, String projectId) {
		return null;
	}

	@Override
	public boolean updateCaseParent(String oldName, String newName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean saveManualCaseOfCasex(List manualCases, String name, String group, Connection conn, String projectId) {
		return false;
	}

	/**
	 * Reports that no case with the new name exists, so duplicate checks built on it never stop a
	 * save.
	 */
	@Override
	public boolean isCaseExist(String group, String newName, String oldName, int type, Connection conn, String projectId) {
		return false;
	}

	public Vector<String> getCaseTableNameByReqId(int reqid, Connection conn, String projectId) throws SQLException {
		return null;
	}

	/**
	 * No group is removed and no child rows are touched; false is the result for every name.
	 */
	public boolean removeCaseGroup(String group, Connection conn, String projectId) throws Exception {
		return false;
	}

	public void copyLeaf(String targetGroup, String targetName, String targetTable, String sourceTable, Connection conn, String projectid) throws Exception {
	}

	@Override
	public void updateComponentRole(String newrole, String oldrole, Connection conn, String projectId) throws Exception {
	}

	/**
	 * Reports false for every run name, so callers that treat false as "name free" always
	 * continue.
	 */
	@Override
	public boolean checkRunName(String runName, String projectId, Connection conn) throws Exception {
		return false;
	}

	@Override
	public Map getNoBoundTreeNodeByGroup(String group, String name, Connection conn, String projectId) throws Exception {
		return null;
	}

	@Override
	public boolean removeCaseInSetInfo(TestSet set, AbstractCase ac, Connection conn, String projectId) throws SQLException {
		return false;
	}

	@Override
	public void deleteReqRelationDeletedCase(String tableName, String name, Connection conn, String projectId) throws SQLException {
	}

	public boolean removeManualCaseOfCase(String name, String group, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public String getTableName(String group, String name, Connection conn, String projectId) throws SQLException {
		return null;
	}

	/**
	 * State, operator and set name are all ignored; no audit record is written.
	 */
	@Override
	public void AuditingCase(String state, String operator, String setName, Connection conn, String projectid) throws Exception {
	}

	@Override
	public TestSet getManualCaseForPrecondition1(String tableName, Connection conn, String projectId) {
		return null;
	}

	/**
	 * Reports every case as not audited, so logic gated on audit status always takes the
	 * not-audited branch.
	 */
	@Override
	public boolean caseIsAudited(String tableName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public void updatePrecondition(String precondition, String tableName, Connection conn, String projectId) throws Exception {
	}

	@Override
	public void addGroupList(RequirementTreeNode node, Connection conn, String projectId) throws SQLException {
	}

	@Override
	public void getExitNodeByReqName(List<String> returnNames, Connection conn, String projectId) throws SQLException {
	}

	/**
	 * The comma or other separators in tableNames are not parsed; the result is null for any
	 * input.
	 */
	public String deleteAllSelectedCase(String tableNames, Connection conn, String projectId) throws SQLException {
		return null;
	}

	@Override
	public String addSetDuplicate(String tableName, String setName, Connection conn, String projectId) throws Exception {
		return null;
	}

	@Override
	public void removeCaseInSetInfo(TestSet set, String casenames, Connection conn, String projectId) throws SQLException {
	}

	@Override
	public Vector<Integer> getCaseTableNameBySceneId(int reqid, Connection conn, String projectId) throws SQLException {
		return null;
	}

	/**
	 * Takes the project id as int and the date as java.sql.Date; none of the users are recorded.
	 */
	public void addUserToAuditing(String[] users, int caseId, Date date, Connection conn, int projectId) throws SQLException {
	}

	public Integer getCaseIdByTableName(String tableName, Connection conn, String projectid) throws SQLException {
		return null;
	}

	/**
	 * The order given in the array is not saved, so reading the set again will not reflect this
	 * sequence.
	 */
	@Override
	public void saveSetSequence(String[] ob, String setName, Connection conn, String projectId) throws SQLException {
	}

	@Override
	public Map getRefleshState(String targetObj, int type, Connection conn, String projectId) throws SQLException {
		return null;
	}

	public void updateRefleshRelation(String target, String dependObj, String dependName, int state, int type, Connection conn, String projectId) throws SQLException {
	}

	/**
	 * The name is not stored in any field, so it has no effect on later calls.
	 */
	@Override
	public void setUername(String username) {
	}

	/**
	 * The condition is not stored, so later queries are not filtered by it.
	 */
	@Override
	public void setUserDataCondition(UserDataCondition udtion) {
	}

	@Override
	public Map<String, String> getAuditedUsers(int caseId, Connection conn, int projectId) throws SQLException {
		return null;
	}

	/**
	 * The extra userId is ignored too; this form records nothing, as the five-argument form does
	 * not either.
	 */
	@Override
	public void addUserToAuditing(String[] users, int caseId, Date date, int userId, Connection conn, int projectId) throws SQLException {
	}

	@Override
	public String[] getCaseInfoById(int pk_Id, Connection conn, String projectid) throws SQLException {
		return null;
	}

	@Override
	public void deleteRefleshRelation(String target, String caseName, String dependObj, int type, Connection conn, String projectId) throws SQLException {
	}

	/**
	 * Project id is an int here; no set or case is read, and null is returned instead of a map.
	 */
	@Override
	public Map getCaseAllData(Connection conn, String setName, String caseName, int projectId) throws Exception {
		return null;
	}

	/**
	 * Gives null rather than an id string, so callers that use the result as a new node id must
	 * check it.
	 */
	public String addGroup(String parentId, String group, String name, Connection conn, String projectId) throws Exception {
		return null;
	}

	@Override
	public boolean removeIOArg(TestSet set, String caseName, Connection conn, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean isGroupExist(String parentId, String group, String oldName, int type, Connection conn, String projectId) {
		return false;
	}

	public boolean removeRelationFile(String path, String tableName, Connection conn, String projectId) throws SQLException {
		return false;
	}

	@Override
	public String deleteAllSelectedCase(String path, String tableNames, Connection conn, String projectId) throws SQLException {
		return null;
	}

	public boolean removeCaseGroup(String group, String path, Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * The int-project-id copy overloads match the String ones in effect: nothing is copied and
	 * false is returned.
	 */
	@Override
	public boolean copyCaseDepend(String targetSetName, String sourceSetName, Connection conn, int projectId) throws Exception {
		return false;
	}

	@Override
	public boolean copyCaseIO(String targetSetName, String sourceSetName, Connection conn, int projectId) throws Exception {
		return false;
	}

	/**
	 * None of the numeric ids or table names are read, and no leaf is copied.
	 */
	@Override
	public void copyLeaf(int pkId, int targetGroup, String targetName, String targetTable, String sourceTable, Connection conn, int projectid) throws Exception {
	}

	@Override
	public boolean copyManualCase(String targetGroup, String targetName, String sourceSetName, Connection conn, int projectId) throws Exception {
		return false;
	}

	@Override
	public Vector<Map> getRoleCase(Connection conn, Object allcase) {
		return null;
	}

	/**
	 * The JSON parameters are never read, so any object, null included, gives the same null
	 * result.
	 */
	@Override
	public String addGroup(String parentId, String group, String name, JSONObject jsonParam, Connection conn, String projectId) throws Exception {
		return null;
	}

	/**
	 * The PreparedStatement is neither executed nor closed; the caller owns it and must close it.
	 */
	@Override
	public Map getCaseAllData(PreparedStatement pstmt, String setName, String caseName, int projectId) throws Exception {
		return null;
	}

	/**
	 * The Statement overloads from here on never execute SQL on the statement and never close it;
	 * closing stays with the caller.
	 */
	@Override
	public Integer getCaseIdByTableName(String tableName, Statement stmt, String projectid) throws SQLException {
		return null;
	}

	public boolean removeCaseGroup(String group, String path, List deleteNodeList, Statement stmt, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean removeManualCaseOfCase(String name, String group, Statement stmt, String projectId) throws Exception {
		return false;
	}

	@Override
	public boolean removeRelationFile(String path, String tableName, Statement stmt, String projectId) throws SQLException {
		return false;
	}

	@Override
	public void updateRefleshRelation(String target, String dependObj, String dependName, int state, int type, Statement stmt, String projectId) throws SQLException {
	}

	/**
	 * The list of node names to delete is not read or filled, so it comes back exactly as passed.
	 */
	@Override
	public boolean removeCaseGroup(String group, String path, List<String> deleteNodeList, Connection conn, String projectId) throws Exception {
		return false;
	}

	/**
	 * None of the arrays are read, so any of them may be null and nothing is logged or saved.
	 */
	@Override
	public void logResult(String[] logmsg, String[] errmsg, String[] imgnames, byte[][] images, byte[][] files, byte[][] videos) {
		
	}

	/**
	 * Returns null for every project id; for an int argument such as setDatabase(5), Java overload
	 * resolution picks this form.
	 */
	@Override
	public String setDatabase(int projectId) {
		return null;
	}

	/**
	 * An Integer argument such as setDatabase(Integer.valueOf(5)) matches this void form exactly,
	 * so that call yields no value to assign.
	 */
	public void setDatabase(Integer projectId) {
		
	}
}
