/*
 * Plain bean for one notice; it differs from the other beans only in createdDate, which it keeps
 * as text and can fill either from a JDBC Timestamp or from a ready string.
 */
package com.ralrivo.tc.model;

/**
 * 测试中心的通知（notice 的一行）。
 */
public class NoticeModel {

	private Integer pkId;
	private Integer projectId;
	private String title;
	private String content;
	private Integer significance;
	private Integer status;
	private String path;
	private String userName;
	private String user;
	/**
	 * Holds the form yyyy-MM-dd HH:mm:ss when set through the Timestamp overload; the String
	 * overload stores whatever it is given, so that form is not enforced.
	 */
	private String createdDate;

	public NoticeModel() {
	}

	public void setCreatedDate(java.sql.Timestamp createdDate) {
		// A null Timestamp stays null; otherwise a new SimpleDateFormat formats it on each call,
		// so no formatter is shared between callers, and fractions of a second are dropped.
		this.createdDate = createdDate == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createdDate);
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getSignificance() {
		return significance;
	}

	public void setSignificance(Integer significance) {
		this.significance = significance;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

}
