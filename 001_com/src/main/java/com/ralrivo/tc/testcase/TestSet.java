/*
 * Holds a named group of test cases as a node in a Swing tree, and keeps running tallies of how
 * many of its children are ready, queued, running, passed, failed, or failed a check. Children
 * live in one Vector: addCase, insert and the remove methods change it, and the TreeNode methods
 * read it for tree models and path building. caseStateChanged is synchronized; it updates the
 * tallies from one child's new state and then raises the check flag. The plain setters overwrite
 * the same tallies without taking that lock, and most other fields are simple properties, some of
 * which clone copies across.
 */
package com.ralrivo.tc.testcase;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class TestSet extends AbstractCase {

	// true for balance of the test
	// false for fixed to a work line
	private boolean distribute = true;

	/**
	 * A non-null group makes isLeaf report this set as a leaf, even though getAllowsChildren still
	 * returns true.
	 */
	private String group = null;

	/**
	 * Children in order; positions here are the indices used by getChildAt, getIndex,
	 * getCase(int), insert and remove(int).
	 */
	private final Vector<AbstractCase> childCases = new Vector<AbstractCase>();

	private int total = 0;
	// for failed test
	private int failedCases = 0;
	// for success test
	private int successCases = 0;
	// for prepare a test
	private int readyCases = 0;
	// for running a test
	private int runningCases = 0;
	// for running a test, testcase add to queue .
	private int inqueueCases = 0;
	/**
	 * Counted when a child reports state 4.
	 */
	private int checkFailedCases = 0;
	private int totalCheck = 0;
	private int rqid = -1;
	private String tableName = null;
	private String runName = null;

	/**
	 * Starts true and is set true again by every caseStateChanged call.
	 */
	private boolean check = true;

	private String typeTest;

	private int runSequence = 0;

	private boolean initialized = false;

	private String datasource = null;

	private boolean planinialized = false;

	private List<Integer> dataPkIdList = null;

	public TestSet() {
	}

	/**
	 * Builds a set without the typed parent constructor; because a group is given, isLeaf returns
	 * true unless that group is null.
	 */
	public TestSet(String group, String name, String table) {
		this.setGroup(group);
		this.setName(name);
		this.setTableName(table);
	}

	/**
	 * Passes type code 1, which getTypeName maps to typeNames[1] and which equals
	 * ICase.TYPE_TEST_SET.
	 */
	public TestSet(TestSet parent, String name, String clazz, String role,
			String data) {
		// type 1: test set
		super(parent, name, clazz, 1, role, data);
	}

	/**
	 * Returns the same flag as isDistribute.
	 */
	public boolean canDistribute() {
		return distribute;
	}

	public void setDistribute(boolean loadLeveling) {
		this.distribute = loadLeveling;
	}

	public boolean isDistribute() {
		return this.distribute;
	}

	/**
	 * Appends at the end and points both of the child's parent links at this set.
	 */
	public void addCase(AbstractCase tcase) {
		childCases.add(tcase);
		tcase.setACParent(this);
		tcase.setParent(this);
	}

	/**
	 * Linear scan that returns the first child whose name matches exactly, case included, or null
	 * when none does.
	 */
	public AbstractCase getCase(String name) {
		Iterator iter = childCases.iterator();
		AbstractCase tcase = null;
		while (iter.hasNext()) {
			tcase = (AbstractCase) iter.next();
			if (tcase.getName().equals(name)) {
				return tcase;
			}
		}
		return null;
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException outside 0 to getChildCount()-1,
	 * whereas getChildAt returns null instead.
	 */
	public AbstractCase getCase(int index) {
		return (AbstractCase) childCases.elementAt(index);
	}

	/**
	 * Removes only the first exact name match; stopping right after the remove means the
	 * enumeration is never advanced over the shifted Vector.
	 */
	public void removeCase(String name) {
		Enumeration<AbstractCase> e = childCases.elements();
		AbstractCase ac;
		while (e.hasMoreElements()) {
			ac = (AbstractCase) e.nextElement();
			if (ac.getName().equals(name)) {
				childCases.remove(ac);
				break;
			}
		}
	}

	/**
	 * Clears the children only; the tallies keep their values until they are reset through the
	 * setters.
	 */
	public void removeAllCases() {
		childCases.clear();
	}

	/**
	 * Only the new state is passed in, so each call moves counts by that state alone. For example,
	 * one case reported as 5, then 1, then 2 gives ready -1 and in-queue +1, then in-queue -1 and
	 * running +1, then running -1 and success +1.
	 */
	public synchronized void caseStateChanged(AbstractCase tcase) {
		// get the state of the tcase
		int state = tcase.getState();
		// states: 0 ready, 1 running, 2 success, 3 failed, 4 check failed,
		// 5 in queue
		// If the tcase is not the running state, substract the tcase form
		// runningCases
		if (state == 2
				|| state == 3
				|| state == 4) {
			// to calculate the number of the tcase at the failed state
			// or the success state
			if (state == 3)
				failedCases++;
			else if (state == 2)
				successCases++;
			else if (state == 4)
				checkFailedCases++;
			// Guarded so a finish report with no earlier running report leaves runningCases at
			// zero rather than below it.
			if (runningCases > 0)
				runningCases--;
		} else if (state == 1) {
			// to increase the number of tcase at the running state
			runningCases++;
			// The case leaves the queue as it starts running.
			inqueueCases--;
		} else if (state == 0) {
			// to increase the ready tcase number
			readyCases++;
		} else if (state == 5) {
			// Entering the queue moves one count from ready to in-queue.
			inqueueCases++;
			readyCases--;
		}
		// Runs for every state, including codes outside 0 to 5, which change no counter.
		setCheck(true);
	}

	public int getRunningCount() {
		return runningCases;
	}

	public int getInQueueCount() {
		return inqueueCases;
	}

	public int getReadyCount() {
		return readyCases;
	}

	public int getFailedCount() {
		return failedCases;
	}

	public int getSuccessCount() {
		return successCases;
	}

	public int getCheckFailedCount() {
		return checkFailedCases;
	}

	/**
	 * setRunningCount and setRunningCases, and the other like pairs further down, write the same
	 * fields.
	 */
	public void setRunningCount(int c) {
		runningCases = c;
	}

	public void setReadyCount(int c) {
		readyCases = c;
	}

	public void setFailedCount(int c) {
		failedCases = c;
	}

	public void setSuccessCount(int c) {
		successCases = c;
	}

	public void setCheckFailedCount(int c) {
		checkFailedCases = c;
	}

	/**
	 * Leaf status depends only on whether a group is set, not on the child count, so a grouped set
	 * that has children still reports as a leaf.
	 */
	public boolean isLeaf() {
		if (getGroup() != null)
			return true;
		else
			return false;
	}

	public int getChildCount() {
		return childCases.size();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	@SuppressWarnings("unchecked")
	public Enumeration children() {
		// Wraps the Vector's iterator, so the order matches getChildAt indices.
		return Collections.enumeration(this.childCases);
	}

	/**
	 * Compares with equals and returns the position of the first child equal to node, or -1 when
	 * none is.
	 */
	public int getIndex(TreeNode node) {
		int i = 0;
		Iterator iter = childCases.iterator();
		while (iter.hasNext()) {
			AbstractCase tcase = (AbstractCase) iter.next();
			if (tcase.equals(node))
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * Like getCase(String) but ignores case, so "Login" finds a child named "login".
	 */
	public AbstractCase getChild(String name) {
		Iterator<AbstractCase> iter = childCases.iterator();
		AbstractCase ac;
		while (iter.hasNext()) {
			ac = iter.next();
			if (ac.getName().equalsIgnoreCase(name))
				return ac;
		}
		return null;
	}

	/**
	 * Walks the list to childIndex; a negative or too-large index returns null rather than
	 * throwing.
	 */
	public TreeNode getChildAt(int childIndex) {
		int i = 0;
		Iterator iter = childCases.iterator();
		while (iter.hasNext()) {
			AbstractCase tcase = (AbstractCase) iter.next();
			if (i == childIndex)
				return tcase;
			i++;
		}
		return null;
	}

	/**
	 * Casts to AbstractCase, so any other MutableTreeNode throws ClassCastException; only the tree
	 * parent link is set here, while addCase also calls setACParent.
	 */
	public void insert(MutableTreeNode child, int index) {
		childCases.insertElementAt((AbstractCase) child, index);
		child.setParent(this);
	}

	public void remove(int index) {
		childCases.remove(index);
	}

	public void remove(MutableTreeNode node) {
		childCases.remove(node);
	}

	public void setUserObject(Object object) {
	}

	public void removeFromParent() {
		// Delegates to the parent's remove to drop this set from the parent's child list.
		getParent().remove(this);
	}

	// ///////// for test code ///////////
	public static void main(String[] args) {
		// Builds three parentless sets and nests two of them under the first; nothing is printed
		// or checked.
		TestSet ts1 = new TestSet(null, "test1", "test1", "test1", "test1");
		TestSet ts2 = new TestSet(null, "test1", "test1", "test1", "test1");
		TestSet ts3 = new TestSet(null, "test1", "test1", "test1", "test1");

		ts1.addCase(ts2);
		ts1.addCase(ts3);
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public String toString() {
		// Swing tree views label nodes by toString, so the set shows up under its name.
		return getName();
	}

	public TreeNode[] getPath() {
		// Returns the nodes from the root down to this set, with this set last.
		return this.getPathToRoot(this, 0);
	}

	/**
	 * Recurses up through getParent, adding one to depth per node, and allocates the array when it
	 * reaches a null parent, then fills it on the way back. For root R > S > this, depth reaches 3
	 * and the array has 3 slots: this goes in slot 2, S in slot 1 and R in slot 0.
	 */
	protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		TreeNode[] retNodes;
		/*
		 * Check for null, in case someone passed in a null node, or they passed
		 * in an element that isn't rooted at root.
		 */
		if (aNode == null) {
			// Depth 0 means the caller passed null itself, so there is no path.
			if (depth == 0)
				return null;
			else
				retNodes = new TreeNode[depth];
		} else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			// Index length minus depth puts nodes found deeper in the recursion nearer the front,
			// so the root lands at index 0.
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	public int getRqid() {
		return rqid;
	}

	public void setRqid(int rqid) {
		this.rqid = rqid;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * A third way to write readyCases, alongside setReadyCount and setReadyCases.
	 */
	public void setReadyCaseCount(int num) {
		this.readyCases = num;
	}

	@Override
	public Object clone() {
		// Relies on super.clone for the copy and then sets several fields again through setters;
		// any exception is printed and the method returns null, so callers must check for null.
		try {
			TestSet newSet = (TestSet) super.clone();
			newSet.setDistribute(this.isDistribute());
			newSet.setRqid(this.getRqid());
			newSet.setTableName(this.getTableName());
			newSet.setSetName(this.getSetName());
			newSet.setTypeTest(this.getTypeTest());
			newSet.setPlaninialized(this.isPlaninialized());
			return newSet;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getTotalCheck() {
		return totalCheck;
	}

	public void setTotalCheck(int totalCheck) {
		this.totalCheck = totalCheck;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public String getTypeTest() {
		return typeTest;
	}

	public void setTypeTest(String typeTest) {
		this.typeTest = typeTest;
	}

	public String getRunName() {
		return runName;
	}

	// types: 0 test case, 1 test set, 2 test component
	@Override
	public String getTypeName() {
		// Maps type codes 0 to 2 onto typeNames entries; any other code, such as ICase.TYPE_ROLE's
		// 3, gives null.
		if (this.getType() == 0)
			return typeNames[0];
		if (this.getType() == 1)
			return typeNames[1];
		if (this.getType() == 2)
			return typeNames[2];
		else
			return null;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public boolean isPlaninialized() {
		return planinialized;
	}

	public void setPlaninialized(boolean planinialized) {
		this.planinialized = planinialized;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setFailedCases(int failedCases) {
		this.failedCases = failedCases;
	}

	public void setSuccessCases(int successCases) {
		this.successCases = successCases;
	}

	public void setReadyCases(int readyCases) {
		this.readyCases = readyCases;
	}

	public void setRunningCases(int runningCases) {
		this.runningCases = runningCases;
	}

	public void setInqueueCases(int inqueueCases) {
		this.inqueueCases = inqueueCases;
	}

	public void setCheckFailedCases(int checkFailedCases) {
		this.checkFailedCases = checkFailedCases;
	}

	public int getRunSequence() {
		return runSequence;
	}

	public void setRunSequence(int runSequence) {
		this.runSequence = runSequence;
	}

	private int pkId = 0;

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public void logResult(String[] logmsg, String[] errmsg,
			String[] imgnames, byte[][] images, byte[][] files, byte[][] videos) {
	}


	public List<Integer> getDataPkIdList() {
		return dataPkIdList;
	}

	public void setDataPkIdList(List<Integer> dataPkIdList) {
		this.dataPkIdList = dataPkIdList;
	}
}
