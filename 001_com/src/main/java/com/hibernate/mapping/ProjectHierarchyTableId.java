package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Composite key of project_hierarchy_table: a child project below its parent. Callers save this
 * key object itself, so it is also mapped as the entity of that table.
 */
public class ProjectHierarchyTableId implements Serializable {

	// Fields

	private int childId;
	private int parentId;

	// Constructors

	/** default constructor */
	public ProjectHierarchyTableId() {
	}

	// Property accessors

	public int getChildId() {
		return this.childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public int getParentId() {
		return this.parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/** Composite key: two ids are equal when every key column is equal. */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ProjectHierarchyTableId)) {
			return false;
		}
		ProjectHierarchyTableId castOther = (ProjectHierarchyTableId) other;
		return this.childId == castOther.childId
				&& this.parentId == castOther.parentId;
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + this.childId;
		result = 37 * result + this.parentId;
		return result;
	}

}
