package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A right of a user in project groups (tc_project_group_priority): the access level and kind (type)
 * granted, for one module.
 */
public class ProjectGroupPriority implements Serializable {

	// Fields

	private int id;
	private int proGroupId;
	private String userName;
	private int accessLevel;
	private int type;
	private int module;

	// Constructors

	/** default constructor */
	public ProjectGroupPriority() {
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

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAccessLevel() {
		return this.accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getModule() {
		return this.module;
	}

	public void setModule(int module) {
		this.module = module;
	}

}
