/*
 * A plain defect bean that carries three kinds of data: the stored bug_table columns, display
 * names that go with the numeric codes, and begin/end bounds as text for a query. Every accessor
 * only stores and returns its field, so the bean does no conversion or checks of its own, and
 * whoever fills it must keep related fields consistent.
 */
package com.lormeria.webservice.bean;

import java.sql.Timestamp;
import java.util.List;

/** 缺陷 (web service 与项目组查询用): bug_table 一行及其显示名、查询条件 */
public class BugTableBean {
	/**
	 * id and bugnewid are separate ints with separate accessors; neither is derived from the
	 * other.
	 */
	private int id;
	private int projectId;
	private int reporterId;
	private int handlerId;
	private int categoryId;
	private int bugnewid;
	/**
	 * These four codes are shorts, so a caller with an int must cast when setting them.
	 */
	private short status;
	private short priority;
	private short severity;
	private short reproducibility;
	private String alias;
	private String summary;
	private String description;
	/**
	 * The name fields sit beside the numeric ids and codes; nothing here keeps a name in step with
	 * its code, so the filler sets both.
	 */
	private String projectName;
	private String statusName;
	private String priorityName;
	private String reporterName;
	private String handlerName;
	/**
	 * createTime and lastTime are text, while dateSubmitted and lastUpdated below hold Timestamps;
	 * the two forms are filled independently.
	 */
	private String createTime;
	private String lastTime;
	/**
	 * These four strings are range bounds for a query, not columns of a defect row, and read null
	 * when no bound is given.
	 */
	private String createBeginTime;
	private String createEndTime;
	private String updateBeginTime;
	private String updateEndTime;
	private Timestamp dateSubmitted;
	private Timestamp lastUpdated;
	/**
	 * deadline is a Timestamp and reads null until it is set.
	 */
	private Timestamp deadline;
	/**
	 * A raw List with no element type; a reader casts each element it reads.
	 */
	private List historyList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getReporterId() {
		return reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public int getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getBugnewid() {
		return bugnewid;
	}

	public void setBugnewid(int bugnewid) {
		this.bugnewid = bugnewid;
	}

	/**
	 * getStatus returns the short code, and getStatusName the display text held separately.
	 */
	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public short getSeverity() {
		return severity;
	}

	public void setSeverity(short severity) {
		this.severity = severity;
	}

	public short getReproducibility() {
		return reproducibility;
	}

	public void setReproducibility(short reproducibility) {
		this.reproducibility = reproducibility;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getPriorityName() {
		return priorityName;
	}

	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}

	public String getReporterName() {
		return reporterName;
	}

	public void setReporterName(String reporterName) {
		this.reporterName = reporterName;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getCreateBeginTime() {
		return createBeginTime;
	}

	public void setCreateBeginTime(String createBeginTime) {
		this.createBeginTime = createBeginTime;
	}

	public String getCreateEndTime() {
		return createEndTime;
	}

	public void setCreateEndTime(String createEndTime) {
		this.createEndTime = createEndTime;
	}

	public String getUpdateBeginTime() {
		return updateBeginTime;
	}

	public void setUpdateBeginTime(String updateBeginTime) {
		this.updateBeginTime = updateBeginTime;
	}

	public String getUpdateEndTime() {
		return updateEndTime;
	}

	public void setUpdateEndTime(String updateEndTime) {
		this.updateEndTime = updateEndTime;
	}

	public Timestamp getDateSubmitted() {
		return dateSubmitted;
	}

	public void setDateSubmitted(Timestamp dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Timestamp getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Timestamp lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	/**
	 * Returns the stored reference, which is null until setHistoryList is called.
	 */
	public List getHistoryList() {
		return historyList;
	}

	public void setHistoryList(List historyList) {
		this.historyList = historyList;
	}

}
