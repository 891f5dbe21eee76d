package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Composite key of bug_monitor_table: the monitoring user and the bug.
 */
public class BugMonitorTableId implements Serializable {

	// Fields

	private int userId;
	private int bugId;

	// Constructors

	/** default constructor */
	public BugMonitorTableId() {
	}

	// Property accessors

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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
		if (!(other instanceof BugMonitorTableId)) {
			return false;
		}
		BugMonitorTableId castOther = (BugMonitorTableId) other;
		return this.userId == castOther.userId
				&& this.bugId == castOther.bugId;
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + this.userId;
		result = 37 * result + this.bugId;
		return result;
	}

}
