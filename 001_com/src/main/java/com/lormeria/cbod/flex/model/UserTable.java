/*
 * Login holder for id, username and password, lighter than the com.hibernate.mapping UserTable
 * that the account DAO maps; id reads 0 until set.
 */
package com.lormeria.cbod.flex.model;

/** 登录用的用户 (user_table 一行: id, username, password) */
public class UserTable {
	private int id;
	private String username;
	private String password;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
