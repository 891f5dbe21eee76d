/*
 * Serializable bean for one project notice: its project, title and content, status and
 * significance codes, and the user and time of its creation and last change. Every value passes
 * unchanged through a getter and setter pair, and nothing here validates or formats it.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A notice published in a project (tc_notices): title, content, state and significance, with who created and
 * last modified it and when (dates as text).
 */
public class Notice implements Serializable {

	// Fields

	private int pid;
	/**
	 * projectId is a primitive int, so an unset notice reports project 0 rather than null.
	 */
	private int projectId;
	private String title;
	private String content;
	/**
	 * status and significance are bare int codes whose meanings are not defined in this class;
	 * both default to 0.
	 */
	private int status;
	private int significance;
	private String createUser;
	/**
	 * The creation and modification times are text, so their format is whatever the caller sets.
	 * The spelling modifed is part of the property names, and renaming it changes those bean
	 * properties.
	 */
	private String createDate;
	private String modifedUser;
	private String modifedDate;

	// Constructors

	/** default constructor */
	public Notice() {
	}

	// Property accessors

	public int getPid() {
		return this.pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSignificance() {
		return this.significance;
	}

	public void setSignificance(int significance) {
		this.significance = significance;
	}

	public String getCreateUser() {
		return this.createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModifedUser() {
		return this.modifedUser;
	}

	public void setModifedUser(String modifedUser) {
		this.modifedUser = modifedUser;
	}

	public String getModifedDate() {
		return this.modifedDate;
	}

	public void setModifedDate(String modifedDate) {
		this.modifedDate = modifedDate;
	}

}
