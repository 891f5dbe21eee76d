/*
 * Struts form for the user pages. It holds one user's fields, the ids selected for a batch action
 * and the page to show, all bound directly from request parameters.
 */
package com.allarel.struts.forms;

/** 旧界面用户表单 */
public class UserForm extends org.apache.struts.action.ActionForm {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userName;
	/**
	 * passWd arrives as plain submitted text, and nothing here transforms it.
	 */
	private String passWd;
	private String email;
	private String phone;
	private String mobile;
	private int jbtsPri;
	/**
	 * ids is null when nothing is selected, so callers must check for null before iterating.
	 */
	private String[] ids;
	/**
	 * pageIndex stays 0 if the parameter is absent.
	 */
	private int pageIndex;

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
	public String[] getIds() { return ids; }
	public void setIds(String[] ids) { this.ids = ids; }
	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
}
