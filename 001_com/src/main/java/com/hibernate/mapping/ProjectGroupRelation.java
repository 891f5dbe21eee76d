package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Membership of a project in a project group (tc_project_group_relation); name is the project's name.
 */
public class ProjectGroupRelation implements Serializable {

	// Fields

	private int id;
	private int proGroupId;
	private int projectId;
	private String name;

	// Constructors

	/** default constructor */
	public ProjectGroupRelation() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProGroupId() {
		return this.proGroupId;
	}

	public void setProGroupId(int proGroupId) {
		this.proGroupId = proGroupId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
