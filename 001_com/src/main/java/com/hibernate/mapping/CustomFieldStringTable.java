package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Value of one custom field for one bug (custom_field_string_table).
 */
public class CustomFieldStringTable implements Serializable {

	// Fields

	private CustomFieldStringTableId id;
	private String value;

	// Constructors

	/** default constructor */
	public CustomFieldStringTable() {
	}

	// Property accessors

	public CustomFieldStringTableId getId() {
		return this.id;
	}

	public void setId(CustomFieldStringTableId id) {
		this.id = id;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
