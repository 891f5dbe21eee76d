package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A function group of a project (priority_table): the role (access_level) it belongs to and the
 * functions it grants (priority_field). accessLevelValue is not stored: it is the role's display name.
 */
public class PriorityTable implements Serializable {

	// Fields

	private int pkid;
	private int projectId;
	private String priority_field;
	private String funGroupName;
	private String remark;
	private int access_level;
	private int isDefault;
	private String accessLevelValue;

	// Constructors

	/** default constructor */
	public PriorityTable() {
	}

	// Property accessors

	public int getPkid() {
		return this.pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getPriority_field() {
		return this.priority_field;
	}

	public void setPriority_field(String priority_field) {
		this.priority_field = priority_field;
	}

	public String getFunGroupName() {
		return this.funGroupName;
	}

	public void setFunGroupName(String funGroupName) {
		this.funGroupName = funGroupName;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getAccess_level() {
		return this.access_level;
	}

	public void setAccess_level(int access_level) {
		this.access_level = access_level;
	}

	public int getIsDefault() {
		return this.isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getAccessLevelValue() {
		return this.accessLevelValue;
	}

	public void setAccessLevelValue(String accessLevelValue) {
		this.accessLevelValue = accessLevelValue;
	}

}
