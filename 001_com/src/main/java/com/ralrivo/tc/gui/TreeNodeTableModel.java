/*
 * Tree-table model whose nodes are Swing TreeNode objects. The navigation methods cast each node
 * and delegate to TreeNode, and subclasses supply the columns. setRoot and nodeStructureChanged
 * notify listeners through the inherited modelSupport.
 */
package com.ralrivo.tc.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * 以 javax.swing.tree.TreeNode 为结点的树表模型，提供 setRoot 与 nodeStructureChanged
 * （swingx 0.9 起 DefaultTreeTableModel 只接受 TreeTableNode）。
 */
public abstract class TreeNodeTableModel extends AbstractTreeTableModel {

	public void setRoot(TreeNode root) {
		this.root = root;
		// Listeners are told the whole tree was replaced, so views reload from the new root.
		modelSupport.fireNewRoot();
	}

	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	public boolean isLeaf(Object node) {
		return ((TreeNode) node).isLeaf();
	}

	/** 结点的子树结构变了（增删子结点后调用） */
	public void nodeStructureChanged(TreeNode node) {
		List<Object> path = new ArrayList<Object>();
		// Walks parent links up to the root, inserting each node at the front so the path runs
		// root first, as TreePath expects.
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.add(0, n);
		}
		modelSupport.fireTreeStructureChanged(new TreePath(path.toArray()));
	}
}
