/*
 * A plain login result: id, projectRole, workflow and projectId are boxed Integers that read null
 * until set, and username and errorInfo are text; the bean does no checks of its own.
 */
package com.lormeria.webservice.bean;

/** web service 登录结果 */
public class UserTableBean {
	private Integer id;
	private String username;
	private Integer projectRole;
	private Integer workflow;
	private Integer projectId;
	/**
	 * This is set independently of the other fields; setting it does not clear id or any other
	 * value.
	 */
	private String errorInfo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getProjectRole() {
		return projectRole;
	}

	public void setProjectRole(Integer projectRole) {
		this.projectRole = projectRole;
	}

	public Integer getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Integer workflow) {
		this.workflow = workflow;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

}
