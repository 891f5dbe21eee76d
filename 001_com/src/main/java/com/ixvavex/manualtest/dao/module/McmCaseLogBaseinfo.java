/*
 * Records one case within one logged run, copying the case's id, name, group, version, user,
 * description, error and precondition. It adds state, submit state, two pairs of timestamps, and
 * source, requirement and scene ids. The run appears both as the Integer logRunBaseinfoId and as
 * the String runid. reqId and logReqId are separate fields with independent setters, and every
 * member is a plain accessor.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.Date;

/**
 * 实体：表 mcm_case_log_baseinfo（映射见 McmCaseLogBaseinfo.hbm.xml）
 */
public class McmCaseLogBaseinfo {
	/**
	 * Primitive id, so a new object reads 0 until it is set.
	 */
	private int logId;
	// 非持久化字段
	private String runid;
	/**
	 * Integer link to the run, while runid holds a String. Nothing converts between them, so code
	 * that reads both must set both.
	 */
	private Integer logRunBaseinfoId;
	private String logCaseId;
	private String logCaseName;
	private String logCaseGroupName;
	private String logCaseVersion;
	private String logUserName;
	private String tableName;
	private String caseDesc;
	private String caseErrorDesc;
	private String casePrecondition;
	private Integer logState;
	/**
	 * Two pairs of times are kept, logCaseStarttime/logCaseEndtime and logStarttime/logEndtime,
	 * each set on its own with no ordering check.
	 */
	private Date logCaseStarttime;
	private Date logCaseEndtime;
	private Date logStarttime;
	private Date logEndtime;
	/**
	 * Integer, so null when unset. It is separate from logState, and neither is derived from the
	 * other.
	 */
	private Integer logSubmitState;
	private Integer logSourceId;
	private Integer reqId;
	private Integer sceneId;
	// 与 reqId 同列（req_id），供按 logReqId 写的 HQL 使用，只读
	private Integer logReqId;

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public String getRunid() {
		return runid;
	}

	public void setRunid(String runid) {
		this.runid = runid;
	}

	public Integer getLogRunBaseinfoId() {
		return logRunBaseinfoId;
	}

	public void setLogRunBaseinfoId(Integer logRunBaseinfoId) {
		this.logRunBaseinfoId = logRunBaseinfoId;
	}

	public String getLogCaseId() {
		return logCaseId;
	}

	public void setLogCaseId(String logCaseId) {
		this.logCaseId = logCaseId;
	}

	public String getLogCaseName() {
		return logCaseName;
	}

	public void setLogCaseName(String logCaseName) {
		this.logCaseName = logCaseName;
	}

	public String getLogCaseGroupName() {
		return logCaseGroupName;
	}

	public void setLogCaseGroupName(String logCaseGroupName) {
		this.logCaseGroupName = logCaseGroupName;
	}

	public String getLogCaseVersion() {
		return logCaseVersion;
	}

	public void setLogCaseVersion(String logCaseVersion) {
		this.logCaseVersion = logCaseVersion;
	}

	public String getLogUserName() {
		return logUserName;
	}

	public void setLogUserName(String logUserName) {
		this.logUserName = logUserName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public String getCaseErrorDesc() {
		return caseErrorDesc;
	}

	public void setCaseErrorDesc(String caseErrorDesc) {
		this.caseErrorDesc = caseErrorDesc;
	}

	public String getCasePrecondition() {
		return casePrecondition;
	}

	public void setCasePrecondition(String casePrecondition) {
		this.casePrecondition = casePrecondition;
	}

	public Integer getLogState() {
		return logState;
	}

	public void setLogState(Integer logState) {
		this.logState = logState;
	}

	public Date getLogCaseStarttime() {
		return logCaseStarttime;
	}

	public void setLogCaseStarttime(Date logCaseStarttime) {
		this.logCaseStarttime = logCaseStarttime;
	}

	public Date getLogCaseEndtime() {
		return logCaseEndtime;
	}

	public void setLogCaseEndtime(Date logCaseEndtime) {
		this.logCaseEndtime = logCaseEndtime;
	}

	public Date getLogStarttime() {
		return logStarttime;
	}

	public void setLogStarttime(Date logStarttime) {
		this.logStarttime = logStarttime;
	}

	public Date getLogEndtime() {
		return logEndtime;
	}

	public void setLogEndtime(Date logEndtime) {
		this.logEndtime = logEndtime;
	}

	public Integer getLogSubmitState() {
		return logSubmitState;
	}

	public void setLogSubmitState(Integer logSubmitState) {
		this.logSubmitState = logSubmitState;
	}

	public Integer getLogSourceId() {
		return logSourceId;
	}

	public void setLogSourceId(Integer logSourceId) {
		this.logSourceId = logSourceId;
	}

	public Integer getReqId() {
		return reqId;
	}

	/**
	 * Sets only reqId. On an object built in memory, logReqId keeps its old value until
	 * setLogReqId is also called.
	 */
	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}

	public Integer getSceneId() {
		return sceneId;
	}

	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}

	public Integer getLogReqId() {
		return logReqId;
	}

	/**
	 * Writes only this field and leaves reqId alone, so the two can differ on an object that has
	 * not been reloaded.
	 */
	public void setLogReqId(Integer logReqId) {
		this.logReqId = logReqId;
	}
}
