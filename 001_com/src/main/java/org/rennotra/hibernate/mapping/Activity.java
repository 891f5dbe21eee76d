/*
 * Hibernate-mapped row for one activity of a workflow instance. It holds both activityid and id,
 * and refers to the workflow twice: once as the raw workflowid and once as an object. The
 * per-instance flags userreftype and ispassed are stored as bytes.
 */
package org.rennotra.hibernate.mapping;

/**
 * 流程实例的环节及其执行状态，表 activity。
 */
public class Activity {
	private Integer activityid;
	private Integer id;
	private String name;
	private Integer status;
	private Integer userref;
	/**
	 * Byte rather than boolean, so the mapped column may also hold null besides its byte values.
	 */
	private Byte userreftype;
	private Byte ispassed;
	/**
	 * workflowid and workflow both refer to the owning workflow, and nothing here keeps them in
	 * step, so a caller that sets one should also set the other.
	 */
	private Integer workflowid;
	private Workflow workflow;

	public Integer getActivityid() {
		return activityid;
	}
	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUserref() {
		return userref;
	}
	public void setUserref(Integer userref) {
		this.userref = userref;
	}

	public Byte getUserreftype() {
		return userreftype;
	}
	public void setUserreftype(Byte userreftype) {
		this.userreftype = userreftype;
	}

	public Byte getIspassed() {
		return ispassed;
	}
	public void setIspassed(Byte ispassed) {
		this.ispassed = ispassed;
	}

	public Integer getWorkflowid() {
		return workflowid;
	}
	public void setWorkflowid(Integer workflowid) {
		this.workflowid = workflowid;
	}

	public Workflow getWorkflow() {
		return workflow;
	}
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
}
