/*
 * Describes one run of a plan: its String id, project id, names, add and perform times, performer,
 * state, description, remarks and cycle set id. It also holds an in-memory list of its cases. That
 * list is a raw List that starts null and is filled only through setMcmCaseBaseinfos. Each case
 * has its own link back to a run, and nothing here keeps that link in step with this list.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 实体：表 mcm_run_baseinfo（映射见 McmRunBaseinfo.hbm.xml）
 */
public class McmRunBaseinfo {
	private String runId;
	/**
	 * Project id is a String here but an Integer in McmRunLogBaseinfo, so copying between the two
	 * needs a conversion.
	 */
	private String runProjectId;
	private String runName;
	private String planRunName;
	private Date runAddTime;
	private Date runPerformStarttime;
	private Date runPerformEndtime;
	private String runPerformUname;
	private Integer planState;
	private String runDesc;
	private String runRemarks;
	/**
	 * Integer and therefore nullable here, while the matching field in McmRunLogBaseinfo is an
	 * int. Copying a null into it by unboxing throws NullPointerException.
	 */
	private Integer planCycleSetId;
	// 非持久化字段
	private List mcmCaseBaseinfos;

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public String getRunProjectId() {
		return runProjectId;
	}

	public void setRunProjectId(String runProjectId) {
		this.runProjectId = runProjectId;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getPlanRunName() {
		return planRunName;
	}

	public void setPlanRunName(String planRunName) {
		this.planRunName = planRunName;
	}

	public Date getRunAddTime() {
		return runAddTime;
	}

	public void setRunAddTime(Date runAddTime) {
		this.runAddTime = runAddTime;
	}

	public Date getRunPerformStarttime() {
		return runPerformStarttime;
	}

	public void setRunPerformStarttime(Date runPerformStarttime) {
		this.runPerformStarttime = runPerformStarttime;
	}

	public Date getRunPerformEndtime() {
		return runPerformEndtime;
	}

	public void setRunPerformEndtime(Date runPerformEndtime) {
		this.runPerformEndtime = runPerformEndtime;
	}

	public String getRunPerformUname() {
		return runPerformUname;
	}

	public void setRunPerformUname(String runPerformUname) {
		this.runPerformUname = runPerformUname;
	}

	public Integer getPlanState() {
		return planState;
	}

	public void setPlanState(Integer planState) {
		this.planState = planState;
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

	public Integer getPlanCycleSetId() {
		return planCycleSetId;
	}

	public void setPlanCycleSetId(Integer planCycleSetId) {
		this.planCycleSetId = planCycleSetId;
	}

	/**
	 * Returns null until set, and afterwards the live list, so changes made through it are seen by
	 * this object.
	 */
	public List getMcmCaseBaseinfos() {
		return mcmCaseBaseinfos;
	}

	public void setMcmCaseBaseinfos(List mcmCaseBaseinfos) {
		this.mcmCaseBaseinfos = mcmCaseBaseinfos;
	}
}
