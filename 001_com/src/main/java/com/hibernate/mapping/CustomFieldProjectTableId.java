package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Composite key of custom_field_project_table: the custom field and the project it is attached to.
 */
public class CustomFieldProjectTableId implements Serializable {

	// Fields

	private int fieldId;
	private int projectId;

	// Constructors

	/** default constructor */
	public CustomFieldProjectTableId() {
	}

	// Property accessors

	public int getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	/** Composite key: two ids are equal when every key column is equal. */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof CustomFieldProjectTableId)) {
			return false;
		}
		CustomFieldProjectTableId castOther = (CustomFieldProjectTableId) other;
		return this.fieldId == castOther.fieldId
				&& this.projectId == castOther.projectId;
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + this.fieldId;
		result = 37 * result + this.projectId;
		return result;
	}

}
