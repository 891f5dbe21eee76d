/*
 * Carries one user's contact and login fields, plus the two int values jbtsPri and tcPri and a
 * project string. Every accessor stores or returns the value unchanged, and passWd is held exactly
 * as it was given.
 */
package com.allarel.bean;

/** 旧界面用户 (arcore_user) */
public class UserBean {
	/**
	 * id is a String here, while UsrBean keeps the same kind of value as an Integer, so code that
	 * copies between the two must convert it.
	 */
	private String id;
	private String userName;
	private String passWd;
	private String email;
	private String phone;
	private String mobile;
	private int jbtsPri;
	private int tcPri;
	private String project;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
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
	public int getTcPri() { return tcPri; }
	public void setTcPri(int tcPri) { this.tcPri = tcPri; }
	public String getProject() { return project; }
	public void setProject(String project) { this.project = project; }
}
