package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A saved bug filter of a user in a project (filters_table). count is not stored: it is the number
 * of bugs the filter matched when the list was built.
 */
public class FiltersTable implements Serializable {

	// Fields

	private int id;
	private int userId;
	private int projectId;
	private byte isPublic;
	private String name;
	private String filterString;
	private String filterStringName;
	private int count;

	// Constructors

	/** default constructor */
	public FiltersTable() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public byte getIsPublic() {
		return this.isPublic;
	}

	public void setIsPublic(byte isPublic) {
		this.isPublic = isPublic;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilterString() {
		return this.filterString;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public String getFilterStringName() {
		return this.filterStringName;
	}

	public void setFilterStringName(String filterStringName) {
		this.filterStringName = filterStringName;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
