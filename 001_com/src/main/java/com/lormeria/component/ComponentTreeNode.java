/*
 * Tree node for component cases that keeps its children in a vector and implements the Swing
 * tree-node calls over it, working out its path by walking parent links. It also holds ids, a set
 * of runtime listeners and the last ComResult built by logResult. The inherited data map is
 * exposed both live and as name/value rows.
 */
package com.lormeria.component;

import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.testcase.AbstractCase;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class ComponentTreeNode extends AbstractCase {
	private Logger logger = Logger.getLogger(ComponentTreeNode.class);
	private int comId;

	public int getComId() {
		return comId;
	}

	public void setComId(int comId) {
		this.comId = comId;
	}

	/**
	 * The children in insertion order, which backs every child-access method below.
	 */
	private Vector<AbstractCase> childCases = new Vector<AbstractCase>();

	/**
	 * A HashSet, so a listener added twice is kept once. Both constructors create it.
	 */
	private Set<IComRuntimeListener> icrls = null;
	private ComResult comResult = null;


	private int extendCompId = 0;// 扩展组件id

	public int getExtendCompId() {
		return extendCompId;
	}

	public void setExtendCompId(int extendCompId) {
		this.extendCompId = extendCompId;
	}

	public ComponentTreeNode(String name) {
		icrls = new HashSet<IComRuntimeListener>();
		setName(name);
	}

	public ComponentTreeNode() {
		icrls = new HashSet<IComRuntimeListener>();
	}

	public String toString() {
		return getName();
	}

	private int rqid;

	public int getRqid() {
		return rqid;
	}

	public void setRqid(int rqid) {
		this.rqid = rqid;
	}

	/**
	 * The child must be an AbstractCase, or the cast throws ClassCastException. Its parent is set
	 * after it is inserted.
	 */
	public void insert(MutableTreeNode child, int index) {
		childCases.insertElementAt((AbstractCase) child, index);
		child.setParent(this);
	}

	/**
	 * Only the vector entry is dropped; the child's parent link is left as is.
	 */
	public void remove(int index) {
		childCases.remove(index);
	}

	public void remove(MutableTreeNode child) {
		childCases.remove(child);
	}

	/**
	 * Needs a non-null parent.
	 */
	public void removeFromParent() {
		this.getParent().remove(this);
	}

	public void setUserObject(Object arg0) {
	}

	public Enumeration children() {
		return childCases.elements();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int index) {
		return childCases.elementAt(index);
	}

	public int getChildCount() {
		return childCases.size();
	}

	public int getIndex(TreeNode child) {
		return childCases.indexOf(child);
	}

	public void caseStateChanged(AbstractCase tcase) {

	}

	/**
	 * A node is a leaf purely by depth. For example, root→group→this has a path of length 3 and is
	 * a leaf even if it has children.
	 */
	public boolean isLeaf() {
		if (this.getPath().length == 3) {
			return true;
		}
		return false;
	}

	public TreeNode[] getPath() {

		return getPathToRoot(this, 0);
	}

	/**
	 * Recurses upward while counting depth, then at the null past the root allocates the array and
	 * fills it from the end. For example, C under B under root A: the array has length 3, A goes
	 * to 3-3=0, B to 1 and C to 2, giving [A,B,C]. A null start returns null.
	 */
	protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {

		TreeNode[] retNodes;
		/*
		 * Check for null, in case someone passed in a null node, or they passed
		 * in an element that isn't rooted at root.
		 */
		if (aNode == null) {
			if (depth == 0)
				return null;
			else
				retNodes = new TreeNode[depth];
		} else {
			depth++;
			retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	public void add(AbstractCase tcase) {
		childCases.add(tcase);
		tcase.setParent(this);
	}

	/**
	 * Component data by array, String[0] is the name, String[1] is the value
	 */
	public String[][] getData() {
		// Every key and value must be a String, or the cast throws. Rows follow the map's
		// iteration order.
		String[][] d = new String[data.size()][];
		Iterator<Map.Entry<String, Object>> i = data.entrySet().iterator();
		int j = 0;
		while (i.hasNext()) {
			Map.Entry<String, Object> me = i.next();
			d[j++] = new String[] { (String) me.getKey(),
					(String) me.getValue() };
		}
		return d;
	}

	/**
	 * Component data by Map
	 */
	public Map<String, Object> getDataMap() {
		return data;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
			return null;
		}
	}

	public void setRunnerId(int runnerId) {
		this.runnerId = runnerId;
	}

	/**
	 * Synchronized on this node, so state changes from several threads are serialized here.
	 */
	public synchronized void setState(int state) {
		super.setState(state);
	}

	public void addComRuntimeListener(IComRuntimeListener icrl) {
		icrls.add(icrl);
	}

	public void removeComRuntimeListener(IComRuntimeListener icrl) {
		icrls.remove(icrl);
	}

	/**
	 * Replaces any earlier result with a new one that holds the given arrays.
	 */
	public void logResult(String[] logmsg, String[] errmsg, String[] imgnames,
			byte[][] imgs, byte[][] files, byte[][] videos) {
		comResult = new ComResult(this);
		comResult.setLogmsgs(logmsg);
		comResult.setErrmsgs(errmsg);
		comResult.setImages(imgs);
		comResult.setImgnames(imgnames);
		comResult.setFiles(files);
		comResult.setVideos(videos);
	}

	public ComResult getResult() {
		return comResult;
	}

	/**
	 * getResult returns null after this until logResult runs again.
	 */
	public void clearResult() {
		comResult = null;
	}
}
