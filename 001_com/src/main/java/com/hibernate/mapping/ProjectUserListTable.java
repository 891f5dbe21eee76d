package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Membership of a user in a project (project_user_list_table). The pair of ids is the key, so an
 * instance carrying only the two ids identifies the row.
 */
public class ProjectUserListTable implements Serializable {

	// Fields

	private Integer projectId;
	private Integer userId;

	// Constructors

	/** default constructor */
	public ProjectUserListTable() {
	}

	// Property accessors

	public Integer getProjectId() {
		return this.projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getUserId() {
		return this.userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/** Two memberships are equal when both ids are equal. */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ProjectUserListTable)) {
			return false;
		}
		ProjectUserListTable castOther = (ProjectUserListTable) other;
		return (this.projectId == null ? castOther.projectId == null : this.projectId.equals(castOther.projectId))
				&& (this.userId == null ? castOther.userId == null : this.userId.equals(castOther.userId));
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.projectId == null ? 0 : this.projectId.hashCode());
		result = 37 * result + (this.userId == null ? 0 : this.userId.hashCode());
		return result;
	}

}
