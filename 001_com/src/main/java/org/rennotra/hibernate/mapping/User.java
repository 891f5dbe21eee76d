/*
 * Mapped user row with id, name and a single Role reference, so in this mapping each user carries
 * at most one role.
 */
package org.rennotra.hibernate.mapping;

/**
 * 流程用户，表 user。
 */
public class User {
	private Integer userid;
	private String name;
	private Role role;

	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Role getRole() {
		return role;
	}
	public void setRole(Role role) {
		this.role = role;
	}
}
