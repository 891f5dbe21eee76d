package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Assignment of a function group (priority_table row fkpriorityId) to a user in a project
 * (role_fun_group).
 */
public class RoleFunGroup implements Serializable {

	// Fields

	private int id;
	private int projectId;
	private int fkpriorityId;
	private String username;

	// Constructors

	/** default constructor */
	public RoleFunGroup() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getFkpriorityId() {
		return this.fkpriorityId;
	}

	public void setFkpriorityId(int fkpriorityId) {
		this.fkpriorityId = fkpriorityId;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
