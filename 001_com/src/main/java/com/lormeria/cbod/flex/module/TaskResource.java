/*
 * Data holder for one resource of a task, linked to it by taskId, with getters and setters only.
 */
package com.lormeria.cbod.flex.module;

/** 任务资源 (tc_task_resource 一行) */
public class TaskResource {
	private Integer id;
	private Integer taskId;
	private String name;
	/**
	 * unit and type are primitives and read 0 until set; id and taskId read null.
	 */
	private int unit;
	private int type;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
