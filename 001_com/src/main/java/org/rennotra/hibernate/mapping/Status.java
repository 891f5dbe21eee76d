/*
 * Mapped status row with statusid, id and name. Unlike the activity and route rows, it keeps the
 * owning workflow only as an object, with no raw workflow id.
 */
package org.rennotra.hibernate.mapping;

/**
 * 流程实例的状态，表 status。
 */
public class Status {
	private Integer statusid;
	private Integer id;
	private String name;
	private Workflow workflow;

	public Integer getStatusid() {
		return statusid;
	}
	public void setStatusid(Integer statusid) {
		this.statusid = statusid;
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

	public Workflow getWorkflow() {
		return workflow;
	}
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
}
