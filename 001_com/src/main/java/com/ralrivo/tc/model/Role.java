/*
 * Swing tree node for one case role, holding the names and tables of the cases for entering and
 * leaving the role; as a DefaultMutableTreeNode it can sit in a JTree with user nodes added as its
 * children.
 */
package com.ralrivo.tc.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 用例角色（role 的一行）：进入、离开用例及其表名；子结点为该角色的用户。
 */
public class Role extends DefaultMutableTreeNode {

	private String name;
	private String enterCaseName;
	private String enterCaseTable;
	private String leaveCaseName;
	private String leaveCaseTable;

	public Role() {
	}

	/**
	 * DefaultTreeCellRenderer labels a node through toString, so the role's name is its label, and
	 * an unset name gives a null label.
	 */
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnterCaseName() {
		return enterCaseName;
	}

	public void setEnterCaseName(String enterCaseName) {
		this.enterCaseName = enterCaseName;
	}

	public String getEnterCaseTable() {
		return enterCaseTable;
	}

	public void setEnterCaseTable(String enterCaseTable) {
		this.enterCaseTable = enterCaseTable;
	}

	public String getLeaveCaseName() {
		return leaveCaseName;
	}

	public void setLeaveCaseName(String leaveCaseName) {
		this.leaveCaseName = leaveCaseName;
	}

	public String getLeaveCaseTable() {
		return leaveCaseTable;
	}

	public void setLeaveCaseTable(String leaveCaseTable) {
		this.leaveCaseTable = leaveCaseTable;
	}

}
