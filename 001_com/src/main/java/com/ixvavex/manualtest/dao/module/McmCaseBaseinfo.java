/*
 * Represents one test case within a run, with its identity, version, state, timing, error details,
 * description and precondition, plus source, parent, requirement and scene ids. Its run is
 * reachable both through the groupRunId string and through the mcmRunBaseinfo object, and this
 * class does not keep the two in step. The list members are raw Lists that start as null, so
 * callers must null-check them and cast their elements.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 实体：表 mcm_case_baseinfo（映射见 McmCaseBaseinfo.hbm.xml）
 */
public class McmCaseBaseinfo {
	/**
	 * Case ids are Strings here and in the step and file classes that carry a caseId, so matching
	 * across them uses string equality.
	 */
	private String caseId;
	private String caseUserName;
	private String caseName;
	private String caseVersion;
	/**
	 * Integer, so an unset state is null rather than 0; unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer caseState;
	/**
	 * Start and end times are stored as given; nothing checks that either is set or that the end
	 * is not before the start.
	 */
	private Date caseStarttime;
	private Date caseEndtime;
	/**
	 * Run key as a String, matching the String runId of McmRunBaseinfo.
	 */
	private String groupRunId;
	private String groupName;
	private String demandId;
	private String caseErrorDesc;
	private String caseErrorFile;
	private String caseDesc;
	private String casePrecondition;
	private Integer caseSourceId;
	private Integer parentId;
	private Integer reqId;
	private Integer sceneId;
	// 所属运行（按 group_run_id 关联，只读；找不到时为 null）
	private McmRunBaseinfo mcmRunBaseinfo;
	// 非持久化字段
	private List file;
	// 非持久化字段
	private List steps;
	// 非持久化字段
	private String reqStr;
	// 非持久化字段
	private List mcmCaseStepsBaseinfos;

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseUserName() {
		return caseUserName;
	}

	public void setCaseUserName(String caseUserName) {
		this.caseUserName = caseUserName;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseVersion() {
		return caseVersion;
	}

	public void setCaseVersion(String caseVersion) {
		this.caseVersion = caseVersion;
	}

	public Integer getCaseState() {
		return caseState;
	}

	public void setCaseState(Integer caseState) {
		this.caseState = caseState;
	}

	public Date getCaseStarttime() {
		return caseStarttime;
	}

	public void setCaseStarttime(Date caseStarttime) {
		this.caseStarttime = caseStarttime;
	}

	public Date getCaseEndtime() {
		return caseEndtime;
	}

	public void setCaseEndtime(Date caseEndtime) {
		this.caseEndtime = caseEndtime;
	}

	public String getGroupRunId() {
		return groupRunId;
	}

	public void setGroupRunId(String groupRunId) {
		this.groupRunId = groupRunId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDemandId() {
		return demandId;
	}

	public void setDemandId(String demandId) {
		this.demandId = demandId;
	}

	public String getCaseErrorDesc() {
		return caseErrorDesc;
	}

	public void setCaseErrorDesc(String caseErrorDesc) {
		this.caseErrorDesc = caseErrorDesc;
	}

	public String getCaseErrorFile() {
		return caseErrorFile;
	}

	public void setCaseErrorFile(String caseErrorFile) {
		this.caseErrorFile = caseErrorFile;
	}

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public String getCasePrecondition() {
		return casePrecondition;
	}

	public void setCasePrecondition(String casePrecondition) {
		this.casePrecondition = casePrecondition;
	}

	public Integer getCaseSourceId() {
		return caseSourceId;
	}

	public void setCaseSourceId(Integer caseSourceId) {
		this.caseSourceId = caseSourceId;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}

	public Integer getSceneId() {
		return sceneId;
	}

	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}

	public McmRunBaseinfo getMcmRunBaseinfo() {
		return mcmRunBaseinfo;
	}

	/**
	 * Setting the run object leaves groupRunId unchanged, so the two can disagree until the caller
	 * updates both.
	 */
	public void setMcmRunBaseinfo(McmRunBaseinfo mcmRunBaseinfo) {
		this.mcmRunBaseinfo = mcmRunBaseinfo;
	}

	/**
	 * Returns null until setFile is called, unlike ComponentBean, whose children list starts
	 * empty; steps and mcmCaseStepsBaseinfos behave the same way.
	 */
	public List getFile() {
		return file;
	}

	public void setFile(List file) {
		this.file = file;
	}

	public List getSteps() {
		return steps;
	}

	public void setSteps(List steps) {
		this.steps = steps;
	}

	public String getReqStr() {
		return reqStr;
	}

	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}

	/**
	 * Separate from steps. Setting one list leaves the other as it was, so readers must know which
	 * of the two was filled.
	 */
	public List getMcmCaseStepsBaseinfos() {
		return mcmCaseStepsBaseinfos;
	}

	public void setMcmCaseStepsBaseinfos(List mcmCaseStepsBaseinfos) {
		this.mcmCaseStepsBaseinfos = mcmCaseStepsBaseinfos;
	}
}
