package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Value of one custom attribute for one module item (row of a project's attributevalue table).
 */
public class AttriButeValue implements Serializable {

	// Fields

	private int id;
	private Integer attributeId;
	private Integer moduleId;
	private int projectId;
	private String abValue;

	// Constructors

	/** default constructor */
	public AttriButeValue() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getAttributeId() {
		return this.attributeId;
	}

	public void setAttributeId(Integer attributeId) {
		this.attributeId = attributeId;
	}

	public Integer getModuleId() {
		return this.moduleId;
	}

	public void setModuleId(Integer moduleId) {
		this.moduleId = moduleId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getAbValue() {
		return this.abValue;
	}

	public void setAbValue(String abValue) {
		this.abValue = abValue;
	}

}
