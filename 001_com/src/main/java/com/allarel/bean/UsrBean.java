/*
 * Holds the user of a session: identity, contact fields, jbtsPri, the current project and the last
 * access time. Every accessor stores or returns the value unchanged, with no checks.
 */
package com.allarel.bean;

import java.sql.Timestamp;

/** 会话用户 (user_table, login2 登录) */
public class UsrBean {
	private Integer id;
	private String userName;
	private String passWd;
	private String email;
	private String phone;
	private String mobile;
	private int jbtsPri;
	/**
	 * currProjectId is an Integer and is null until a project is chosen, so code that unboxes it
	 * must check it first.
	 */
	private Integer currProjectId;
	private String project;
	/**
	 * The Timestamp is stored by reference, so a caller that changes the object it passed also
	 * changes the value this bean returns.
	 */
	private Timestamp lastAccessTime;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassWd() { return passWd; }
	public void setPassWd(String passWd) { this.passWd = passWd; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public int getJbtsPri() { return jbtsPri; }
	public void setJbtsPri(int jbtsPri) { this.jbtsPri = jbtsPri; }
	public Integer getCurrProjectId() { return currProjectId; }
	public void setCurrProjectId(Integer currProjectId) { this.currProjectId = currProjectId; }
	public String getProject() { return project; }
	public void setProject(String project) { this.project = project; }
	public Timestamp getLastAccessTime() { return lastAccessTime; }
	public void setLastAccessTime(Timestamp lastAccessTime) { this.lastAccessTime = lastAccessTime; }
}
