/*
 * Data holder for a project task with its preceding task ids and its resources. Besides the plain
 * getters and setters, precedingList and resource each have a second setter overload that appends
 * one element and creates the list on first use, so callers can fill them one item at a time.
 */
package com.lormeria.cbod.flex.module;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/** 项目任务 (tc_task 一行), 带前导任务与资源 */
public class TaskBean {
	/**
	 * All numeric fields are Integer, so an unset value is null rather than 0, and callers that
	 * unbox them must check for null.
	 */
	private Integer id;
	private Integer taskId;
	private String taskName;
	private Integer taskTimeLimit;
	private Integer taskTimeLimitType;
	private Integer percent;
	private Integer priority;
	/**
	 * The dates are java.sql.Date, which carries a calendar date for JDBC binding.
	 */
	private Date startDate;
	private Date endDate;
	private Date taskLastDateLimit;
	private Integer taskDateType;
	private Date taskDateLimit;
	private Integer taskType;
	private Integer taskState;
	private String creator;
	private String principal;
	private String remark;
	private Integer loadFlag;
	/**
	 * Both lists start null, so their getters return null rather than an empty list.
	 */
	private List<Integer> precedingList;
	private List<TaskResource> resource;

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

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Integer getTaskTimeLimit() {
		return taskTimeLimit;
	}

	public void setTaskTimeLimit(Integer taskTimeLimit) {
		this.taskTimeLimit = taskTimeLimit;
	}

	public Integer getTaskTimeLimitType() {
		return taskTimeLimitType;
	}

	public void setTaskTimeLimitType(Integer taskTimeLimitType) {
		this.taskTimeLimitType = taskTimeLimitType;
	}

	public Integer getPercent() {
		return percent;
	}

	public void setPercent(Integer percent) {
		this.percent = percent;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getTaskLastDateLimit() {
		return taskLastDateLimit;
	}

	public void setTaskLastDateLimit(Date taskLastDateLimit) {
		this.taskLastDateLimit = taskLastDateLimit;
	}

	public Integer getTaskDateType() {
		return taskDateType;
	}

	public void setTaskDateType(Integer taskDateType) {
		this.taskDateType = taskDateType;
	}

	public Date getTaskDateLimit() {
		return taskDateLimit;
	}

	public void setTaskDateLimit(Date taskDateLimit) {
		this.taskDateLimit = taskDateLimit;
	}

	public Integer getTaskType() {
		return taskType;
	}

	public void setTaskType(Integer taskType) {
		this.taskType = taskType;
	}

	public Integer getTaskState() {
		return taskState;
	}

	public void setTaskState(Integer taskState) {
		this.taskState = taskState;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getLoadFlag() {
		return loadFlag;
	}

	public void setLoadFlag(Integer loadFlag) {
		this.loadFlag = loadFlag;
	}

	/**
	 * Returns the live list, so changes the caller makes show here.
	 */
	public List<Integer> getPrecedingList() {
		return precedingList;
	}

	public void setPrecedingList(List<Integer> precedingList) {
		// Replaces the whole list. A later append goes into the list passed here, or into a new
		// list if null was passed.
		this.precedingList = precedingList;
	}

	/** 追加一个前导任务 */
	public void setPrecedingList(int precedingId) {
		// On a fresh bean, setPrecedingList(3) then setPrecedingList(7) leaves [3, 7]; duplicates
		// are kept.
		if (precedingList == null) {
			precedingList = new ArrayList<Integer>();
		}
		precedingList.add(precedingId);
	}

	public List<TaskResource> getResource() {
		return resource;
	}

	public void setResource(List<TaskResource> resource) {
		this.resource = resource;
	}

	/** 追加一项资源 */
	public void setResource(TaskResource res) {
		// Uses the same lazy creation as the preceding-task append, and a null res is still added.
		if (resource == null) {
			resource = new ArrayList<TaskResource>();
		}
		resource.add(res);
	}

}
