package com.ixvavex.manualtest.form;

import java.util.List;

/**
 * 报表图表数据行：名称与数量，以及用例、需求执行明细（供 .jasper 报表与页面读取）
 */
public class ChartReportForm {
	private String name;
	private Integer num;
	private String type;
	private String series;
	private String subSeries;
	private String rate;
	private String chart_type_path;
	private String caseRunName;
	private String caseRunError;
	private String caseStatus;
	private String reqRunName;
	private int subNum;
	private int caseRunId;
	private int reqRunId;
	private int caseFailedNum;
	private int caseSuccessNum;
	private int caseNotRunNum;
	private List chart_list;
	private List columnList;

	public ChartReportForm() {
	}

	public ChartReportForm(String name, Integer num) {
		this.name = name;
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getSubSeries() {
		return subSeries;
	}

	public void setSubSeries(String subSeries) {
		this.subSeries = subSeries;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getChart_type_path() {
		return chart_type_path;
	}

	public void setChart_type_path(String chart_type_path) {
		this.chart_type_path = chart_type_path;
	}

	public String getCaseRunName() {
		return caseRunName;
	}

	public void setCaseRunName(String caseRunName) {
		this.caseRunName = caseRunName;
	}

	public String getCaseRunError() {
		return caseRunError;
	}

	public void setCaseRunError(String caseRunError) {
		this.caseRunError = caseRunError;
	}

	public String getCaseStatus() {
		return caseStatus;
	}

	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}

	public String getReqRunName() {
		return reqRunName;
	}

	public void setReqRunName(String reqRunName) {
		this.reqRunName = reqRunName;
	}

	public int getSubNum() {
		return subNum;
	}

	public void setSubNum(int subNum) {
		this.subNum = subNum;
	}

	public int getCaseRunId() {
		return caseRunId;
	}

	public void setCaseRunId(int caseRunId) {
		this.caseRunId = caseRunId;
	}

	public int getReqRunId() {
		return reqRunId;
	}

	public void setReqRunId(int reqRunId) {
		this.reqRunId = reqRunId;
	}

	public int getCaseFailedNum() {
		return caseFailedNum;
	}

	public void setCaseFailedNum(int caseFailedNum) {
		this.caseFailedNum = caseFailedNum;
	}

	public int getCaseSuccessNum() {
		return caseSuccessNum;
	}

	public void setCaseSuccessNum(int caseSuccessNum) {
		this.caseSuccessNum = caseSuccessNum;
	}

	public int getCaseNotRunNum() {
		return caseNotRunNum;
	}

	public void setCaseNotRunNum(int caseNotRunNum) {
		this.caseNotRunNum = caseNotRunNum;
	}

	public List getChart_list() {
		return chart_list;
	}

	public void setChart_list(List chart_list) {
		this.chart_list = chart_list;
	}

	public List getColumnList() {
		return columnList;
	}

	public void setColumnList(List columnList) {
		this.columnList = columnList;
	}
}
