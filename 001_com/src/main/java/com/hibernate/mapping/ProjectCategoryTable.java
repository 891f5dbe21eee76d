package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A bug category of a project (project_category_table); categories form a tree through parentId,
 * childNo counting the children.
 */
public class ProjectCategoryTable implements Serializable {

	// Fields

	private int categoryId;
	private Integer projectId;
	private String category;
	private int parentId;
	private int childNo;

	// Constructors

	/** default constructor */
	public ProjectCategoryTable() {
	}

	// Property accessors

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getProjectId() {
		return this.projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getParentId() {
		return this.parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getChildNo() {
		return this.childNo;
	}

	public void setChildNo(int childNo) {
		this.childNo = childNo;
	}

}
