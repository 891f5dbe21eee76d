/*
 * Plain data holder for a database connection's ID, name, driver, URL and credentials.
 * DataPortModel and DataPortBindingModel extend it, so their instances carry these fields too.
 */
package com.ralrivo.tc.model;

/**
 * 数据接口使用的数据库连接（tc_dbconn 的一行）。
 */
public class DBConnModel {

	/**
	 * Integer, so null until an ID is assigned.
	 */
	private Integer conn_Id;
	private String connName;
	private String connDriver;
	private String connURL;
	private String username;
	/**
	 * Held as a plain String and returned unchanged by getPassword.
	 */
	private String password;

	public DBConnModel() {
	}

	public Integer getConn_Id() {
		return conn_Id;
	}

	public void setConn_Id(Integer conn_Id) {
		this.conn_Id = conn_Id;
	}

	public String getConnName() {
		return connName;
	}

	public void setConnName(String connName) {
		this.connName = connName;
	}

	public String getConnDriver() {
		return connDriver;
	}

	public void setConnDriver(String connDriver) {
		this.connDriver = connDriver;
	}

	public String getConnURL() {
		return connURL;
	}

	public void setConnURL(String connURL) {
		this.connURL = connURL;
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
