/*
 * Plain mutable bean with a user's login name, real name and email; there is no validation, and
 * each getter returns what its setter stored.
 */
package com.xfire.bean;

/** UserService 传递的用户 */
public class UserBean {
	private String userName;
	private String realName;
	private String email;

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getRealName() { return realName; }
	public void setRealName(String realName) { this.realName = realName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
}
