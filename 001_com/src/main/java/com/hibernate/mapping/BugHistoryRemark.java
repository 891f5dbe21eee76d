/*
 * Holds one history entry of a bug through plain accessors, with no conversion or checks.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One entry of a bug's change history (Bug_History_Remark): who moved the bug to which status,
 * when, and the remark given.
 */
public class BugHistoryRemark implements Serializable {

	// Fields

	private int id;
	/**
	 * bugId is an Integer, so an entry read without a bug link comes back as null rather than 0.
	 */
	private Integer bugId;
	private int projectId;
	private String username;
	/**
	 * dateModified is kept as text, and nothing here parses or checks its format.
	 */
	private String dateModified;
	/**
	 * newStatus is kept as a string, while BugTable.status is a short, so callers must convert
	 * between the two.
	 */
	private String newStatus;
	private String remark;

	// Constructors

	/** default constructor */
	public BugHistoryRemark() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getBugId() {
		return this.bugId;
	}

	public void setBugId(Integer bugId) {
		this.bugId = bugId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDateModified() {
		return this.dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getNewStatus() {
		return this.newStatus;
	}

	public void setNewStatus(String newStatus) {
		this.newStatus = newStatus;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
