/*
 * Holds six raw lists (priority, reproducibility, severity, user table, category and profile).
 * Each starts as null and is replaced whole by its setter, so a reader gets null for any list a
 * caller has not set.
 */
package com.ixvavex.manualtest.form;

import java.util.List;

public class CaseBugForm {

	/**
	 * Raw List fields carry no element type, so each reader must cast elements itself. The
	 * explicit null initializer matches the default.
	 */
	private List priority = null;

	private List reproducibility = null;

	private List severity = null;

	private List userTable = null;

	private List category = null;

	private List profile = null;

	public List getPriority() {
		return priority;
	}

	public void setPriority(List priority) {
		this.priority = priority;
	}

	public List getReproducibility() {
		return reproducibility;
	}

	public void setReproducibility(List reproducibility) {
		this.reproducibility = reproducibility;
	}

	public List getSeverity() {
		return severity;
	}

	public void setSeverity(List severity) {
		this.severity = severity;
	}

	public List getUserTable() {
		return userTable;
	}

	public void setUserTable(List userTable) {
		this.userTable = userTable;
	}

	public List getCategory() {
		return category;
	}

	public void setCategory(List category) {
		this.category = category;
	}

	public List getProfile() {
		return profile;
	}

	public void setProfile(List profile) {
		this.profile = profile;
	}

}
