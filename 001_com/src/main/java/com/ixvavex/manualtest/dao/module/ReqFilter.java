/*
 * Plain holder for a named requirement filter tied to a project and a user and identified by id.
 * It has the same shape as CaseFilter, and its Integer fields may be null until set.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class ReqFilter {
	private Integer id;
	private String filterName;
	private Integer projectId;
	private Integer userId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
