/*
 * Struts form for the login page, with user name, password and project as submitted text. There is
 * no validation here.
 */
package com.allarel.struts.forms;

/** 旧界面登录表单 */
public class LoginForm extends org.apache.struts.action.ActionForm {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String passWd;
	private String project;

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassWd() { return passWd; }
	public void setPassWd(String passWd) { this.passWd = passWd; }
	public String getProject() { return project; }
	public void setProject(String project) { this.project = project; }
}
