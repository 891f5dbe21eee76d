/*
 * Mapped workflow instance row holding workflowid, a name and templeteid, where templeteid is a
 * plain Integer rather than an object reference.
 */
package org.rennotra.hibernate.mapping;

/**
 * 流程实例（workflowid 即缺陷id），表 workflow。
 */
public class Workflow {
	private Integer workflowid;
	private String name;
	private Integer templeteid;

	public Integer getWorkflowid() {
		return workflowid;
	}
	public void setWorkflowid(Integer workflowid) {
		this.workflowid = workflowid;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Integer getTempleteid() {
		return templeteid;
	}
	public void setTempleteid(Integer templeteid) {
		this.templeteid = templeteid;
	}
}
