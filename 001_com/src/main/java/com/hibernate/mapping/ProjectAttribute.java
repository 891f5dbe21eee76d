package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Definition of a project attribute: name, type, default value and description, with the column
 * (column_seq) it takes in project_table_value. index and orderId give its position when listed;
 * value is the attribute's value for one project when read with project_table_value.
 */
public class ProjectAttribute implements Serializable {

	// Fields

	private int id;
	private String name;
	private int type;
	private int column_seq;
	private String defaultValue;
	private String description;
	private int orderId;
	private int index;
	private String value;

	// Constructors

	/** default constructor */
	public ProjectAttribute() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getColumn_seq() {
		return this.column_seq;
	}

	public void setColumn_seq(int column_seq) {
		this.column_seq = column_seq;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrderId() {
		return this.orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
