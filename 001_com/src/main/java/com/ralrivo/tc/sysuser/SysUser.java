/*
 * Plain bean for one system user row: id, name, password, contact details, privilege and an int
 * type; the accessors store and return values exactly as given, including the password string.
 */
package com.ralrivo.tc.sysuser;

/**
 * 系统用户（sysuser 表的一行）。
 */
public class SysUser {

	private String id;
	private String name;
	private String passwd;
	private String email;
	private String phone;
	private String mobile;
	/**
	 * privilege is a free String; nothing here parses or checks it.
	 */
	private String privilege;
	/**
	 * Primitive int, so an unset type reads as 0; its values are not defined here.
	 */
	private int type;

	public SysUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
