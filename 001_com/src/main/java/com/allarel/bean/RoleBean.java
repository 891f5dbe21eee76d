/*
 * Holds one role: its id and description, both as text.
 */
package com.allarel.bean;

/** 角色 (tx_pklistmemo user_table_access_level) */
public class RoleBean {
	private String roleId;
	private String desc;

	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
}
