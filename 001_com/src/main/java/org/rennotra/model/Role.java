/*
 * Model role with an Integer id and a name, held in Activity's roles map under an Integer key.
 */
package org.rennotra.model;

/**
 * 可执行某环节的角色（actor/role）。
 */
public class Role {
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
