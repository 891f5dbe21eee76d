package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Composite key of config_table: one setting per config name, project and user.
 */
public class ConfigTableId implements Serializable {

	// Fields

	private String configId;
	private int projectId;
	private int userId;

	// Constructors

	/** default constructor */
	public ConfigTableId() {
	}

	// Property accessors

	public String getConfigId() {
		return this.configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/** Composite key: two ids are equal when every key column is equal. */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ConfigTableId)) {
			return false;
		}
		ConfigTableId castOther = (ConfigTableId) other;
		return (this.configId == null ? castOther.configId == null : this.configId.equals(castOther.configId))
				&& this.projectId == castOther.projectId
				&& this.userId == castOther.userId;
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.configId == null ? 0 : this.configId.hashCode());
		result = 37 * result + this.projectId;
		result = 37 * result + this.userId;
		return result;
	}

}
