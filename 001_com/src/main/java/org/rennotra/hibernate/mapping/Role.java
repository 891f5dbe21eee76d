/*
 * Hibernate-mapped role row with an Integer id and a name; plain getters and setters only.
 */
package org.rennotra.hibernate.mapping;

/**
 * 流程角色，表 sw_role。
 */
public class Role {
	private Integer roleid;
	private String name;

	public Integer getRoleid() {
		return roleid;
	}
	public void setRoleid(Integer roleid) {
		this.roleid = roleid;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
