/*
 * Hibernate-mapped group row with an Integer id and a name, plain accessors only.
 */
package org.rennotra.hibernate.mapping;

/**
 * 流程用户组，表 group。
 */
public class Group {
	private Integer groupid;
	private String name;

	public Integer getGroupid() {
		return groupid;
	}
	public void setGroupid(Integer groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
