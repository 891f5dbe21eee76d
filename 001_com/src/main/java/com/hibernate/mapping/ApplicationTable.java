package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One function (application) of the priority model, as read from application_table by Role and
 * PriorityDAO. flag carries the enabled mark, belongModule the module the function sits in.
 */
public class ApplicationTable implements Serializable {

	// Fields

	private int appNo;
	private String appName;
	private int priorityNo;
	private int appLevel;
	private int appGroupNo;
	private String appDesc;
	private String flag;
	private int belongModule;

	// Constructors

	/** default constructor */
	public ApplicationTable() {
	}

	// Property accessors

	public int getAppNo() {
		return this.appNo;
	}

	public void setAppNo(int appNo) {
		this.appNo = appNo;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getPriorityNo() {
		return this.priorityNo;
	}

	public void setPriorityNo(int priorityNo) {
		this.priorityNo = priorityNo;
	}

	public int getAppLevel() {
		return this.appLevel;
	}

	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}

	public int getAppGroupNo() {
		return this.appGroupNo;
	}

	public void setAppGroupNo(int appGroupNo) {
		this.appGroupNo = appGroupNo;
	}

	public String getAppDesc() {
		return this.appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getFlag() {
		return this.flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getBelongModule() {
		return this.belongModule;
	}

	public void setBelongModule(int belongModule) {
		this.belongModule = belongModule;
	}

}
