package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One entry of the deletion history (tc_delete_history) shown to the user: what was deleted (name, module), by whom,
 * in which project and when. All values are carried as the text the query returned.
 */
public class DeleteHistory implements Serializable {

	// Fields

	private String name;
	private String username;
	private String projectName;
	private String modelValue;
	private String createDate;

	// Constructors

	/** default constructor */
	public DeleteHistory() {
	}

	// Property accessors

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getModelValue() {
		return this.modelValue;
	}

	public void setModelValue(String modelValue) {
		this.modelValue = modelValue;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
