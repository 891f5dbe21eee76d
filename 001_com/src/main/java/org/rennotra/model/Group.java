/*
 * Model group carrying only an Integer id; Activity keeps groups in its groups map.
 */
package org.rennotra.model;

/**
 * 可执行某环节的用户组（actor/group）。
 */
public class Group {
	private Integer id;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
}
