/*
 * Mapped row for one route of a workflow instance, shaped like the activity row. It has separate
 * routeid and id fields and refers to the workflow both as workflowId and as an object.
 */
package org.rennotra.hibernate.mapping;

/**
 * 流程实例的路由，表 route。
 */
public class Route {
	private Integer routeid;
	private Integer id;
	private String name;
	/**
	 * Unlike workflowid in the activity row, this field is camel-cased, so mapping and query
	 * property names must spell it workflowId.
	 */
	private Integer workflowId;
	private Workflow workflow;

	public Integer getRouteid() {
		return routeid;
	}
	public void setRouteid(Integer routeid) {
		this.routeid = routeid;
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

	public Integer getWorkflowId() {
		return workflowId;
	}
	public void setWorkflowId(Integer workflowId) {
		this.workflowId = workflowId;
	}

	public Workflow getWorkflow() {
		return workflow;
	}
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
}
