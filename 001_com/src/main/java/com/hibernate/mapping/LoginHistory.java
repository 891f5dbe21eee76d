package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One login of a user (login_history): from which address, and when the session began and ended.
 * Times are kept as the text the callers format.
 */
public class LoginHistory implements Serializable {

	// Fields

	private int id;
	private String username;
	private String ip;
	private String loginTime;
	private String logoutTime;

	// Constructors

	/** default constructor */
	public LoginHistory() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getLoginTime() {
		return this.loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLogoutTime() {
		return this.logoutTime;
	}

	public void setLogoutTime(String logoutTime) {
		this.logoutTime = logoutTime;
	}

}
