package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A group of projects (tc_project_group): name, description, who created it and when, and the
 * default time span used for its reports.
 */
public class ProjectGroup implements Serializable {

	// Fields

	private int id;
	private String name;
	private String description;
	private String creator;
	private String createDate;
	private int default_time;

	// Constructors

	/** default constructor */
	public ProjectGroup() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreator() {
		return this.creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getDefault_time() {
		return this.default_time;
	}

	public void setDefault_time(int default_time) {
		this.default_time = default_time;
	}

}
