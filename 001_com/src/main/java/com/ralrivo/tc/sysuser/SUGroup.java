/*
 * Tree node holding a group name; toString is not overridden, so the name is not used as its tree
 * label.
 */
package com.ralrivo.tc.sysuser;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 系统用户树中的分组结点。
 */
public class SUGroup extends DefaultMutableTreeNode {

	private String name;

	public SUGroup() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
