/*
 * Holds the data for a report exported from one run: int counts of total, successful, failed and
 * unexecuted cases; requirement counts; rate strings; plan, run, user and project names; dates;
 * chart lists; and two JSON arrays for chart data, plus version, cycle and set names. The int
 * counts default to 0, while the String, list and array fields stay null until set. getCaseRate
 * and getRequirementCoverageRate store nothing: each call reformats successV or demV into a
 * one-decimal percentage string.
 */
package com.ixvavex.manualtest.form;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 根据执行结果导出的报告
 */
public class ReportRunForm {
	/**
	 * These are plain int counts, so an unset count reads as 0 and cannot be told apart from a
	 * real zero.
	 */
	private int caseTotal;//总用例数
	private int successCase;//成功
	private int fialCase;//失败
	private int notexecuteCase;//未执行
	private String successV;//成功率
	private String demV;//需求覆盖率
	private String planName;//测试计划名
	private String runName;//测试执行名
	private String userName;//执行人
	private int demsuccess;//需求成功数
	private int demfail;//需求失败数
	private int projectdem;//项目中需求数
	private int rundem;//本次运行涉及到的需求数
	private String demsuccV;//需求通过率
	/**
	 * A Date kept next to the String dates below; no code here converts between them.
	 */
	private Date runDate;//运行日期
	private String runStartDate;
	private String runEndDate;//运行结束时间--运行日期
	private String caseRate;
	private String  requirementCoverageRate;
	/**
	 * Chart rows for cases and requirements, stored as given and null until set.
	 */
	private List<ChartReportForm> caseList;
	private List<ChartReportForm> reqList;
	private List<ChartReportForm> chartList;//柱状图对象
	
	private String ProjectName;
	
	private String reportrunDate;
	/**
	 * json-lib arrays assigned whole; the setters keep the caller's array object.
	 */
	private JSONArray reqDataArr;//即按照需求覆盖率组装成json格式数据
	private JSONArray caseDataArr;//即按用例执行结果组装成json格式数据
	
	public JSONArray getReqDataArr() {
		return reqDataArr;
	}

	public void setReqDataArr(JSONArray reqDataArr) {
		this.reqDataArr = reqDataArr;
	}

	public JSONArray getCaseDataArr() {
		return caseDataArr;
	}

	public void setCaseDataArr(JSONArray caseDataArr) {
		this.caseDataArr = caseDataArr;
	}

	public List<ChartReportForm> getCaseList() {
		return caseList;
	}

	public void setCaseList(List<ChartReportForm> caseList) {
		this.caseList = caseList;
	}

	public List<ChartReportForm> getReqList() {
		return reqList;
	}

	public void setReqList(List<ChartReportForm> reqList) {
		this.reqList = reqList;
	}

	

	/**
	 * Cuts successV one character after its decimal point and appends "%". For "85.714" the point
	 * is at index 2, so substring(0, 4) gives "85.7" and the result is "85.7%". Digits are
	 * dropped, not rounded. successV must contain a point, and a null successV throws
	 * NullPointerException. Calling toString on a String returns that same string.
	 */
	public String getCaseRate() {
		String rate = this.getSuccessV().toString().substring(0, this.getSuccessV().toString().indexOf(".") + 2) + "%";
		return rate;
	}

	/**
	 * Applies the same cut to demV: "66.666" becomes "66.6%".
	 */
	public String getRequirementCoverageRate() {
		String rate = this.getDemV().toString().substring(0, this.getDemV().toString().indexOf(".") + 2) + "%";
		return rate;
	}
	
	
	public int getCaseTotal() {
		return caseTotal;
	}
	public void setCaseTotal(int caseTotal) {
		this.caseTotal = caseTotal;
	}
	public int getSuccessCase() {
		return successCase;
	}
	public void setSuccessCase(int successCase) {
		this.successCase = successCase;
	}
	public int getFialCase() {
		return fialCase;
	}
	public void setFialCase(int fialCase) {
		this.fialCase = fialCase;
	}
	public int getNotexecuteCase() {
		return notexecuteCase;
	}
	public void setNotexecuteCase(int notexecuteCase) {
		this.notexecuteCase = notexecuteCase;
	}
	
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}
	public String getRunName() {
		return runName;
	}
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public String getSuccessV() {
		return successV;
	}
	public void setSuccessV(String successV) {
		this.successV = successV;
	}
	public String getDemV() {
		return demV;
	}
	public void setDemV(String demV) {
		this.demV = demV;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getDemsuccess() {
		return demsuccess;
	}
	public void setDemsuccess(int demsuccess) {
		this.demsuccess = demsuccess;
	}
	public int getDemfail() {
		return demfail;
	}
	public void setDemfail(int demfail) {
		this.demfail = demfail;
	}
	public int getProjectdem() {
		return projectdem;
	}
	public void setProjectdem(int projectdem) {
		this.projectdem = projectdem;
	}
	public int getRundem() {
		return rundem;
	}
	public void setRundem(int rundem) {
		this.rundem = rundem;
	}
	public String getDemsuccV() {
		return demsuccV;
	}
	public void setDemsuccV(String demsuccV) {
		this.demsuccV = demsuccV;
	}
	public Date getRunDate() {
		return runDate;
	}
	public void setRunDate(Date runDate) {
		this.runDate = runDate;
	}
	public String getRunStartDate() {
		return runStartDate;
	}
	public void setRunStartDate(String runStartDate) {
		this.runStartDate = runStartDate;
	}
	public String getRunEndDate() {
		return runEndDate;
	}
	public void setRunEndDate(String runEndDate) {
		this.runEndDate = runEndDate;
	}
	public List<ChartReportForm> getChartList() {
		return chartList;
	}
	public void setChartList(List<ChartReportForm> chartList) {
		this.chartList = chartList;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public String getReportrunDate() {
		return reportrunDate;
	}

	public void setReportrunDate(String reportrunDate) {
		this.reportrunDate = reportrunDate;
	}
	
	/**
	 * These lists are separate from reqList and caseList, and no code here copies between them.
	 */
	private String versionName;
	private String cycleName;
	private String setName;
	private List<ChartReportForm> reqRunList;
	private List<ChartReportForm> caseRunList;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCycleName() {
		return cycleName;
	}

	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public List<ChartReportForm> getReqRunList() {
		return reqRunList;
	}

	public void setReqRunList(List<ChartReportForm> reqRunList) {
		this.reqRunList = reqRunList;
	}

	public List<ChartReportForm> getCaseRunList() {
		return caseRunList;
	}

	public void setCaseRunList(List<ChartReportForm> caseRunList) {
		this.caseRunList = caseRunList;
	}

	
	
	
	
}
