package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Link of a custom attribute to a project and a module type: the column index it occupies in the
 * module's value table, its display order, and (when read with values) the value it holds.
 */
public class AttriButeProject implements Serializable {

	// Fields

	private int attributeId;
	private int projectId;
	private int columIndex;
	private int orderId;
	private int moduleType;
	private String appName;
	private String value;

	// Constructors

	/** default constructor */
	public AttriButeProject() {
	}

	// Property accessors

	public int getAttributeId() {
		return this.attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getColumIndex() {
		return this.columIndex;
	}

	public void setColumIndex(int columIndex) {
		this.columIndex = columIndex;
	}

	public int getOrderId() {
		return this.orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getModuleType() {
		return this.moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
