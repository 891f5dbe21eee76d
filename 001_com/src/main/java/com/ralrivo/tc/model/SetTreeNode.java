/*
 * Swing tree node labelled, through toString, by its group name; the description is stored
 * alongside it but never appears in the label.
 */
package com.ralrivo.tc.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 用例/用例集树中的分组结点。
 */
public class SetTreeNode extends DefaultMutableTreeNode {

	private String group;
	private String description;

	public SetTreeNode() {
	}

	public String toString() {
		return group;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
