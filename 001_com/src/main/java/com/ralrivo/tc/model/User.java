/*
 * Swing tree node for one user under a role; toString returns the name, so a JTree labels the node
 * with it.
 */
package com.ralrivo.tc.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 角色下的用户（roleuser 的一行），state 为 roleuser.state。
 */
public class User extends DefaultMutableTreeNode {

	private String name;
	private int state;

	/**
	 * Leaves role and name null and state 0.
	 */
	public User() {
	}

	private Role role;

	/**
	 * The role can be set only here, because there is no setter for it.
	 */
	public User(Role role, String name) {
		this.role = role;
		this.name = name;
	}

	public Role getRole() {
		return role;
	}

	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
