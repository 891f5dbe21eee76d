/*
 * Serializable bean for one platform profile of a project: the project id, platform, OS, OS build
 * and a free description. Each passes unchanged through a getter and setter pair.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A platform profile of a project (project_profile_table): platform, OS and OS build.
 */
public class ProjectProfileTable implements Serializable {

	// Fields

	private int id;
	/**
	 * projectId is a primitive int, so an unset profile reports project 0, not null.
	 */
	private int projectId;
	private String platform;
	private String os;
	private String osBuild;
	/**
	 * The description is extra to the platform, OS and build fields and may stay null.
	 */
	private String description;

	// Constructors

	/** default constructor */
	public ProjectProfileTable() {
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

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsBuild() {
		return this.osBuild;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
