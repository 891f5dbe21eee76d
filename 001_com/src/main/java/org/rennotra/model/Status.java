/*
 * Model status with an Integer id and name; the copy constructor duplicates both fields, so copied
 * Activities get their own Status object.
 */
package org.rennotra.model;

/**
 * 流程状态：模板中的 status-define。
 */
public class Status {
	private Integer id;
	private String name;

	public Status() {
	}

	public Status(Status other) {
		this.id = other.id;
		this.name = other.name;
	}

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
