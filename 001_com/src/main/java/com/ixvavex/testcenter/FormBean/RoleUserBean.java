/*
 * Holds role and user fields for role-to-user assignment, with all eight as Strings that default
 * to "".
 */
package com.ixvavex.testcenter.FormBean;

public class RoleUserBean {
	
	private String role = "";
	private String enterTable = "";
	private String outTable = "";
	private String enterName = "";
	private String outName = "";
	/**
	 * The user count is held as text, not as a number, so callers must parse it themselves.
	 */
	private String userCount = "";
	private String username = "";
	/**
	 * The role id is also a String, so comparing it with a numeric id needs an explicit
	 * conversion.
	 */
	private String roleId = "";
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	/**
	 * The enter and out pairs, each a table and a name, are independent, and nothing here keeps
	 * them consistent.
	 */
	public String getEnterTable() {
		return enterTable;
	}
	public void setEnterTable(String enterTable) {
		this.enterTable = enterTable;
	}

	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getOutTable() {
		return outTable;
	}
	public void setOutTable(String outTable) {
		this.outTable = outTable;
	}
	public String getEnterName() {
		return enterName;
	}
	public void setEnterName(String enterName) {
		this.enterName = enterName;
	}
	public String getOutName() {
		return outName;
	}
	public void setOutName(String outName) {
		this.outName = outName;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
