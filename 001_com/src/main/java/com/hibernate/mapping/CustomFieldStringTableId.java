package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Composite key of custom_field_string_table: the custom field and the bug whose value it holds.
 */
public class CustomFieldStringTableId implements Serializable {

	// Fields

	private int fieldId;
	private int bugId;

	// Constructors

	/** default constructor */
	public CustomFieldStringTableId() {
	}

	// Property accessors

	public int getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	/** Composite key: two ids are equal when every key column is equal. */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof CustomFieldStringTableId)) {
			return false;
		}
		CustomFieldStringTableId castOther = (CustomFieldStringTableId) other;
		return this.fieldId == castOther.fieldId
				&& this.bugId == castOther.bugId;
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + this.fieldId;
		result = 37 * result + this.bugId;
		return result;
	}

}
