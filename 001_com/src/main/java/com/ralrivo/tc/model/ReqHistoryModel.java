/*
 * Plain bean for one requirement history row: which requirement and project it belongs to, who
 * changed which field, the value before and after, and when.
 */
package com.ralrivo.tc.model;

import java.sql.Timestamp;

/**
 * 需求修改历史的一行。
 */
public class ReqHistoryModel {

	private int pkId;
	/**
	 * Primitive ints, so a row built without setters reports requirement 0 and project 0.
	 */
	private int fkReqId;
	private int projectId;
	private String userName;
	private String updateField;
	private String updateValue;
	private String initValue;
	/**
	 * Kept as a java.sql.Timestamp, unlike NoticeModel, which formats its date into text, so
	 * callers format it themselves; null until set.
	 */
	private Timestamp updateDate;

	public ReqHistoryModel() {
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public int getFkReqId() {
		return fkReqId;
	}

	public void setFkReqId(int fkReqId) {
		this.fkReqId = fkReqId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUpdateField() {
		return updateField;
	}

	public void setUpdateField(String updateField) {
		this.updateField = updateField;
	}

	public String getUpdateValue() {
		return updateValue;
	}

	public void setUpdateValue(String updateValue) {
		this.updateValue = updateValue;
	}

	public String getInitValue() {
		return initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public Timestamp getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Timestamp updateDate) {
		this.updateDate = updateDate;
	}

}
