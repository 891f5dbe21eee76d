/*
 * Summarises one run as a log row: plan, run and owner names, description, remarks, state, start
 * and end times, counts of passed, failed and not-executed cases, project and cycle set. Nothing
 * here derives the counts or the state; each holds whatever the caller sets.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.Date;

/**
 * 实体：表 mcm_run_log_baseinfo（映射见 McmRunLogBaseinfo.hbm.xml）
 */
public class McmRunLogBaseinfo {
	/**
	 * Integer id, so it is null until assigned, unlike the primitive counters below.
	 */
	private Integer runLogId;
	private String runPlanName;
	private String runName;
	private String runOwnerUname;
	private String runDesc;
	private String runRemarks;
	private int runLogState;
	private Date runStarttime;
	private Date runEndtime;
	/**
	 * The three counters are independent ints. No total is kept and nothing checks that they add
	 * up; for example, 3 passed, 1 failed and 2 not run make 6 only when a caller adds them.
	 */
	private int runSuccessNum;
	private int runFailNum;
	private int runNotexecNum;
	private Integer projectId;
	/**
	 * An int, so reading it never gives null and an unset value is 0, unlike the Integer
	 * planCycleSetId on McmRunBaseinfo.
	 */
	private int planCycleSetId;

	public Integer getRunLogId() {
		return runLogId;
	}

	public void setRunLogId(Integer runLogId) {
		this.runLogId = runLogId;
	}

	public String getRunPlanName() {
		return runPlanName;
	}

	public void setRunPlanName(String runPlanName) {
		this.runPlanName = runPlanName;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getRunOwnerUname() {
		return runOwnerUname;
	}

	public void setRunOwnerUname(String runOwnerUname) {
		this.runOwnerUname = runOwnerUname;
	}

	public String getRunDesc() {
		return runDesc;
	}

	public void setRunDesc(String runDesc) {
		this.runDesc = runDesc;
	}

	public String getRunRemarks() {
		return runRemarks;
	}

	public void setRunRemarks(String runRemarks) {
		this.runRemarks = runRemarks;
	}

	public int getRunLogState() {
		return runLogState;
	}

	public void setRunLogState(int runLogState) {
		this.runLogState = runLogState;
	}

	public Date getRunStarttime() {
		return runStarttime;
	}

	public void setRunStarttime(Date runStarttime) {
		this.runStarttime = runStarttime;
	}

	public Date getRunEndtime() {
		return runEndtime;
	}

	public void setRunEndtime(Date runEndtime) {
		this.runEndtime = runEndtime;
	}

	public int getRunSuccessNum() {
		return runSuccessNum;
	}

	public void setRunSuccessNum(int runSuccessNum) {
		this.runSuccessNum = runSuccessNum;
	}

	public int getRunFailNum() {
		return runFailNum;
	}

	public void setRunFailNum(int runFailNum) {
		this.runFailNum = runFailNum;
	}

	public int getRunNotexecNum() {
		return runNotexecNum;
	}

	public void setRunNotexecNum(int runNotexecNum) {
		this.runNotexecNum = runNotexecNum;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public int getPlanCycleSetId() {
		return planCycleSetId;
	}

	public void setPlanCycleSetId(int planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}
}
