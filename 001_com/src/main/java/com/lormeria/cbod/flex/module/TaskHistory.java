/*
 * Data holder for one task history entry: the task it belongs to, a history type, the values
 * before and after the change, a remark, the user and the date, with getters and setters only.
 */
package com.lormeria.cbod.flex.module;

/** 任务修改历史 (tc_task_history 一行) */
public class TaskHistory {
	private Integer id;
	private Integer tcTaskId;
	/**
	 * tcHistoryType is a primitive and reads 0 when unset, unlike the Integer ids, which read
	 * null.
	 */
	private int tcHistoryType;
	private String tcInitValue;
	private String tcUpdateValue;
	private String tcHistoryRemark;
	private String tcUpdateUser;
	/**
	 * Fully qualified, as nothing imports java.sql here; it holds a calendar date for JDBC.
	 */
	private java.sql.Date tcUpdateDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTcTaskId() {
		return tcTaskId;
	}

	public void setTcTaskId(Integer tcTaskId) {
		this.tcTaskId = tcTaskId;
	}

	public int getTcHistoryType() {
		return tcHistoryType;
	}

	public void setTcHistoryType(int tcHistoryType) {
		this.tcHistoryType = tcHistoryType;
	}

	public String getTcInitValue() {
		return tcInitValue;
	}

	public void setTcInitValue(String tcInitValue) {
		this.tcInitValue = tcInitValue;
	}

	public String getTcUpdateValue() {
		return tcUpdateValue;
	}

	public void setTcUpdateValue(String tcUpdateValue) {
		this.tcUpdateValue = tcUpdateValue;
	}

	public String getTcHistoryRemark() {
		return tcHistoryRemark;
	}

	public void setTcHistoryRemark(String tcHistoryRemark) {
		this.tcHistoryRemark = tcHistoryRemark;
	}

	public String getTcUpdateUser() {
		return tcUpdateUser;
	}

	public void setTcUpdateUser(String tcUpdateUser) {
		this.tcUpdateUser = tcUpdateUser;
	}

	public java.sql.Date getTcUpdateDate() {
		return tcUpdateDate;
	}

	public void setTcUpdateDate(java.sql.Date tcUpdateDate) {
		this.tcUpdateDate = tcUpdateDate;
	}

}
