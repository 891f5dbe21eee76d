/*
 * Gathers the figures for one test report: success, fail, check-fail and read counts for the com,
 * case and dem groups; rates held as Doubles; run, plan, project and version names; start and end
 * times as Dates and as Strings; requirement totals; three chart lists; two detail lists; and four
 * free-text fields. The rate getters turn a Double percentage into a string cut to one decimal
 * place with "%" appended, recomputed on each call and never cached. setDemfugaiRate also writes
 * that string into demCovRate, so it and setDemCovRate overwrite each other and the later call
 * wins.
 */
package com.ixvavex.manualtest.form;

import java.util.Date;
import java.util.List;

/**
 * 测试报告form
 */
public class LogReportForm {
	
	
	/**
	 * Counts are boxed Integers, so an unset count is null rather than 0, and unboxing it in
	 * arithmetic throws NullPointerException.
	 */
	private Integer comSuccess;
	
	private Integer comFail;

	private Integer comCheckFail;
	
	private Integer comRead;
	
	private Integer caseSuccess;
	
	private Integer caseFail;

	private Integer caseCheckFail;
	
	private Integer caseRead;
	
	private Integer demCheckFail;
	
	private Integer demRead;
	
	private Integer demSuccess;
	
	private Integer demFail;
	
	/**
	 * getComRate, getCaseRate and getRequirementRate read comSuccessRate, caseSuccessRate and
	 * demSuccessRate. Each throws NullPointerException when the rate it reads is still null.
	 */
	private Double comSuccessRate;
	
	private Double caseSuccessRate;
	
	private Double demSuccessRate;
	
	/**
	 * Source for both demCovRate, filled by setDemfugaiRate, and getRequirementCoverageRate.
	 */
	private Double demfugaiRate;
	
	private String runUserName;
	
	private String runName;
	
	private String planName;
	
	private Date startTime;
	
	private Date endTime;
	
	/**
	 * Requirement totals at project, run, com and case level. Nothing here checks that they agree
	 * with each other or with demTotal.
	 */
	private Integer dembyProjecttotal;
	
	private Integer demTotal;//需求总数
	
	private Integer dembyRuntotal;
	
	private Integer dembycomtotal;
	
	private Integer dembycasetotal;
	
	private String caseRate;
	
	private String requirementRate;
	private List<ChartReportForm> comList;
	
	private List<ChartReportForm> caseList;
	
	private List<ChartReportForm> reqList;
	
	private String ProjectName;
	
	/**
	 * String forms of the report times, set independently of startTime and endTime; no code here
	 * converts between the two.
	 */
	private String reportstartTime;
	
	private String reportendTime;
	
	/**
	 * Written directly by setDemCovRate or derived by setDemfugaiRate, and null until one of them
	 * runs.
	 */
	private String demCovRate;//需求覆盖率
	
	private String mubiaoFW;
	
	private String ceshiCL;
	
	private String ceshiHJ;
	
	private String ceshiMS;
	
	private String versionName;
	
	/**
	 * Detail rows are typed only as Object, so readers must know and cast the element type
	 * themselves.
	 */
	private List<Object> reqDetailList;
	
	private List<Object> caseDetailList;

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public Integer getComSuccess() {
		return comSuccess;
	}

	public void setComSuccess(Integer comSuccess) {
		this.comSuccess = comSuccess;
	}

	public Integer getComFail() {
		return comFail;
	}

	public void setComFail(Integer comFail) {
		this.comFail = comFail;
	}
	
	public Integer getCaseSuccess() {
		return caseSuccess;
	}

	public void setCaseSuccess(Integer caseSuccess) {
		this.caseSuccess = caseSuccess;
	}

	public Integer getCaseFail() {
		return caseFail;
	}

	public void setCaseFail(Integer caseFail) {
		this.caseFail = caseFail;
	}

	public Integer getDemSuccess() {
		return demSuccess;
	}

	public void setDemSuccess(Integer demSuccess) {
		this.demSuccess = demSuccess;
	}

	public Integer getDemFail() {
		return demFail;
	}

	public void setDemFail(Integer demFail) {
		this.demFail = demFail;
	}

	public String getRunUserName() {
		return runUserName;
	}

	public void setRunUserName(String runUserName) {
		this.runUserName = runUserName;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public Integer getComCheckFail() {
		return comCheckFail;
	}

	public void setComCheckFail(Integer comCheckFail) {
		this.comCheckFail = comCheckFail;
	}

	public Integer getComRead() {
		return comRead;
	}

	public void setComRead(Integer comRead) {
		this.comRead = comRead;
	}

	public Integer getCaseCheckFail() {
		return caseCheckFail;
	}

	public void setCaseCheckFail(Integer caseCheckFail) {
		this.caseCheckFail = caseCheckFail;
	}

	public Integer getCaseRead() {
		return caseRead;
	}

	public void setCaseRead(Integer caseRead) {
		this.caseRead = caseRead;
	}

	public Integer getDemCheckFail() {
		return demCheckFail;
	}

	public void setDemCheckFail(Integer demCheckFail) {
		this.demCheckFail = demCheckFail;
	}

	public Integer getDemRead() {
		return demRead;
	}

	public void setDemRead(Integer demRead) {
		this.demRead = demRead;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Double getComSuccessRate() {
		return comSuccessRate;
	}

	public void setComSuccessRate(Double comSuccessRate) {
		this.comSuccessRate = comSuccessRate;
	}

	public Double getCaseSuccessRate() {
		return caseSuccessRate;
	}

	public void setCaseSuccessRate(Double caseSuccessRate) {
		this.caseSuccessRate = caseSuccessRate;
	}

	public Double getDemSuccessRate() {
		return demSuccessRate;
	}

	public void setDemSuccessRate(Double demSuccessRate) {
		this.demSuccessRate = demSuccessRate;
	}

	public Double getDemfugaiRate() {
		return demfugaiRate;
	}

	public void setDemfugaiRate(Double demfugaiRate) {
		this.demfugaiRate = demfugaiRate;
		// Derives the display string: 37.58 prints as "37.58", the point sits at index 2, and
		// substring(0, 4) yields "37.5", so demCovRate becomes "37.5%". Digits are truncated, not
		// rounded. A null argument throws NullPointerException here, after the field has already
		// been set to null.
		demCovRate = demfugaiRate.toString().substring(0, demfugaiRate.toString().indexOf(".") + 2) + "%";
	}

	public Integer getDembyProjecttotal() {
		return dembyProjecttotal;
	}

	public void setDembyProjecttotal(Integer dembyProjecttotal) {
		this.dembyProjecttotal = dembyProjecttotal;
	}

	public Integer getDembyRuntotal() {
		return dembyRuntotal;
	}

	public void setDembyRuntotal(Integer dembyRuntotal) {
		this.dembyRuntotal = dembyRuntotal;
	}

	public Integer getDembycomtotal() {
		return dembycomtotal;
	}

	public void setDembycomtotal(Integer dembycomtotal) {
		this.dembycomtotal = dembycomtotal;
	}

	public Integer getDembycasetotal() {
		return dembycasetotal;
	}

	public void setDembycasetotal(Integer dembycasetotal) {
		this.dembycasetotal = dembycasetotal;
	}
	/**
	 * Has no backing field. Each call formats comSuccessRate the same way setDemfugaiRate formats
	 * its value, so 100.0 gives "100.0%" and 0.0 gives "0.0%".
	 */
	public String getComRate() {
		String rate = this.getComSuccessRate().toString().substring(0, this.getComSuccessRate().toString().indexOf(".") + 2) + "%";
		return rate;
	}
	/**
	 * Builds the result from caseSuccessRate on every call, so it follows the latest
	 * setCaseSuccessRate: 92.307 gives "92.3%".
	 */
	public String getCaseRate() {
		String rate = this.getCaseSuccessRate().toString().substring(0, this.getCaseSuccessRate().toString().indexOf(".") + 2) + "%";
		return rate;
	}
	public void setCaseRate(String caseRate) {
		this.caseRate = caseRate;
	}
	/**
	 * Formats demSuccessRate in the same truncating, one-decimal way: 50.0 gives "50.0%".
	 */
	public String getRequirementRate() {
		String rate = this.getDemSuccessRate().toString().substring(0, this.getDemSuccessRate().toString().indexOf(".") + 2) + "%";
		return rate;
	}

	public void setRequirementRate(String requirementRate) {
		this.requirementRate = requirementRate;
	}
	
	/**
	 * Recomputes from demfugaiRate instead of reading demCovRate, so it reflects demfugaiRate even
	 * after setDemCovRate has stored a different string.
	 */
	public String getRequirementCoverageRate() {
		String rate = this.getDemfugaiRate().toString().substring(0, this.getDemfugaiRate().toString().indexOf(".") + 2) + "%";
		return rate;
	}

	public List<ChartReportForm> getComList() {
		return comList;
	}

	public void setComList(List<ChartReportForm> comList) {
		this.comList = comList;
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

	public String getReportstartTime() {
		return reportstartTime;
	}

	public void setReportstartTime(String reportstartTime) {
		this.reportstartTime = reportstartTime;
	}

	public String getReportendTime() {
		return reportendTime;
	}

	public void setReportendTime(String reportendTime) {
		this.reportendTime = reportendTime;
	}

	public String getDemCovRate() {
		return demCovRate;
	}

	/**
	 * Overwrites whatever setDemfugaiRate derived, so call it after setDemfugaiRate if a custom
	 * string must survive.
	 */
	public void setDemCovRate(String demCovRate) {
		this.demCovRate = demCovRate;
	}

	public List<Object> getReqDetailList() {
		return reqDetailList;
	}

	public void setReqDetailList(List<Object> reqDetailList) {
		this.reqDetailList = reqDetailList;
	}

	public List<Object> getCaseDetailList() {
		return caseDetailList;
	}

	public void setCaseDetailList(List<Object> caseDetailList) {
		this.caseDetailList = caseDetailList;
	}

	public String getMubiaoFW() {
		return mubiaoFW;
	}

	public void setMubiaoFW(String mubiaoFW) {
		this.mubiaoFW = mubiaoFW;
	}

	public String getCeshiCL() {
		return ceshiCL;
	}

	public void setCeshiCL(String ceshiCL) {
		this.ceshiCL = ceshiCL;
	}

	public String getCeshiHJ() {
		return ceshiHJ;
	}

	public void setCeshiHJ(String ceshiHJ) {
		this.ceshiHJ = ceshiHJ;
	}

	public String getCeshiMS() {
		return ceshiMS;
	}

	public void setCeshiMS(String ceshiMS) {
		this.ceshiMS = ceshiMS;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Integer getDemTotal() {
		return demTotal;
	}

	public void setDemTotal(Integer demTotal) {
		this.demTotal = demTotal;
	}
	
	
	
}
