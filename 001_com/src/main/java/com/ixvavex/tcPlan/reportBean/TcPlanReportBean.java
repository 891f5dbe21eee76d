/*
 * Holds the figures of a test plan report. The same class serves as the plan summary, as a
 * per-requirement row, as a per-case row and as a result-type breakdown row, and its lists of
 * itself link these levels together. It has only plain getters and setters, with no checks. Rates
 * and coverage are held as Strings, so whoever sets them must format the percentage text.
 */
package com.ixvavex.tcPlan.reportBean;

import java.util.List;

/**
 * <span>测试计划报表</span>
 */
public class TcPlanReportBean {
	/**
	 * These names identify the project, version, plan, cycle and run that the counts below belong
	 * to; each is null until set.
	 */
	private String projectName;
	private String versionName;
	private String planName;
	private String cycleName;
	private String runName;
	/**
	 * The case totals are independent ints that default to 0, and the class never checks that the
	 * success, failed and not-run counts add up to caseNum.
	 */
	private int caseNum;
	private int caseSuccessNum;
	private int caseFailedNum;
	private int caseNotRunNum;
	/**
	 * The spelling caseSuccesRate is shared by the field, getter and setter, so the bean property
	 * is caseSuccesRate; renaming one of the three breaks lookups by that property name.
	 */
	private String caseSuccesRate;
	private int reqNum;
	private int reqSuccessNum;
	private int reqFailedNum;
	/**
	 * This count is held apart from reqNum, and the class derives no value from the two.
	 */
	private int projectReqNum;
	private String reqSuccessRate;
	/**
	 * The coverage is stored as ready-made text, so nothing here computes it from the counts.
	 */
	private String reqCoverage;
	
	/**
	 * These fields fill a per-requirement row, with case result counts for that one requirement.
	 */
	private String reqName;
	private int reqId;
	private int reqCaseFailedNum;
	private int reqCaseSuccessNum;
	private int reqCaseNotRunNum;
	
	/**
	 * This list has no default and stays null until set, so readers must handle null as well as an
	 * empty list.
	 */
	private List<TcPlanReportBean> reqRunList;
	
	/**
	 * These fields fill a per-case row, and state and error are free text.
	 */
	private String caseName;
	private int caseId;
	private String caseState;
	private String caseError;
	
	private List<TcPlanReportBean> caseRunList;
	
	/**
	 * These are the top-level lists of requirement rows and case rows when this bean is the
	 * summary.
	 */
	private List<TcPlanReportBean> reqList;
	private List<TcPlanReportBean> caseList;
	
	//需求覆盖率-执行结果情况
	private String stateType;	//测试结果
	private int num;	//数量
	/**
	 * The share for stateType is kept as a String, in the same way as the other rates.
	 */
	private String rate;
	
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public int getCaseNum() {
		return caseNum;
	}
	public void setCaseNum(int caseNum) {
		this.caseNum = caseNum;
	}
	public int getCaseSuccessNum() {
		return caseSuccessNum;
	}
	public void setCaseSuccessNum(int caseSuccessNum) {
		this.caseSuccessNum = caseSuccessNum;
	}
	public int getCaseFailedNum() {
		return caseFailedNum;
	}
	public void setCaseFailedNum(int caseFailedNum) {
		this.caseFailedNum = caseFailedNum;
	}
	public int getCaseNotRunNum() {
		return caseNotRunNum;
	}
	public void setCaseNotRunNum(int caseNotRunNum) {
		this.caseNotRunNum = caseNotRunNum;
	}
	public String getCaseSuccesRate() {
		return caseSuccesRate;
	}
	public void setCaseSuccesRate(String caseSuccesRate) {
		this.caseSuccesRate = caseSuccesRate;
	}
	public int getReqNum() {
		return reqNum;
	}
	public void setReqNum(int reqNum) {
		this.reqNum = reqNum;
	}
	public int getReqSuccessNum() {
		return reqSuccessNum;
	}
	public void setReqSuccessNum(int reqSuccessNum) {
		this.reqSuccessNum = reqSuccessNum;
	}
	public int getReqFailedNum() {
		return reqFailedNum;
	}
	public void setReqFailedNum(int reqFailedNum) {
		this.reqFailedNum = reqFailedNum;
	}
	public int getProjectReqNum() {
		return projectReqNum;
	}
	public void setProjectReqNum(int projectReqNum) {
		this.projectReqNum = projectReqNum;
	}
	public String getReqSuccessRate() {
		return reqSuccessRate;
	}
	public void setReqSuccessRate(String reqSuccessRate) {
		this.reqSuccessRate = reqSuccessRate;
	}
	public String getReqCoverage() {
		return reqCoverage;
	}
	public void setReqCoverage(String reqCoverage) {
		this.reqCoverage = reqCoverage;
	}
	public String getReqName() {
		return reqName;
	}
	public void setReqName(String reqName) {
		this.reqName = reqName;
	}
	public int getReqCaseFailedNum() {
		return reqCaseFailedNum;
	}
	public void setReqCaseFailedNum(int reqCaseFailedNum) {
		this.reqCaseFailedNum = reqCaseFailedNum;
	}
	public int getReqCaseSuccessNum() {
		return reqCaseSuccessNum;
	}
	public void setReqCaseSuccessNum(int reqCaseSuccessNum) {
		this.reqCaseSuccessNum = reqCaseSuccessNum;
	}
	public int getReqCaseNotRunNum() {
		return reqCaseNotRunNum;
	}
	public void setReqCaseNotRunNum(int reqCaseNotRunNum) {
		this.reqCaseNotRunNum = reqCaseNotRunNum;
	}
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public int getCaseId() {
		return caseId;
	}
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	public String getCaseState() {
		return caseState;
	}
	public void setCaseState(String caseState) {
		this.caseState = caseState;
	}
	public String getCaseError() {
		return caseError;
	}
	public void setCaseError(String caseError) {
		this.caseError = caseError;
	}
	public int getReqId() {
		return reqId;
	}
	public void setReqId(int reqId) {
		this.reqId = reqId;
	}
	/**
	 * The getter returns the stored list itself, so a caller that changes it changes this bean's
	 * data.
	 */
	public List<TcPlanReportBean> getReqRunList() {
		return reqRunList;
	}
	/**
	 * The reference is stored as given, with no copy, and null is accepted.
	 */
	public void setReqRunList(List<TcPlanReportBean> reqRunList) {
		this.reqRunList = reqRunList;
	}
	public List<TcPlanReportBean> getCaseRunList() {
		return caseRunList;
	}
	public void setCaseRunList(List<TcPlanReportBean> caseRunList) {
		this.caseRunList = caseRunList;
	}
	public List<TcPlanReportBean> getReqList() {
		return reqList;
	}
	public void setReqList(List<TcPlanReportBean> reqList) {
		this.reqList = reqList;
	}
	public List<TcPlanReportBean> getCaseList() {
		return caseList;
	}
	public void setCaseList(List<TcPlanReportBean> caseList) {
		this.caseList = caseList;
	}
	public String getStateType() {
		return stateType;
	}
	public void setStateType(String stateType) {
		this.stateType = stateType;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getCycleName() {
		return cycleName;
	}
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}
	public String getRunName() {
		return runName;
	}
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}
}
