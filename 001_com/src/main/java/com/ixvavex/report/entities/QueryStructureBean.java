/*
 * Describes one data item in the form a template reference needs: the statement and its subtype,
 * its ${name} variables, column titles, aggregation switches and chart settings, plus the
 * reference key and the fixed "name:value" masks parsed from it. ReportUtil.analysisQueryKey
 * creates it with only the code, the key and the masks set. ReportUtil.setParameterToSql later
 * reads its variables and subtype to bind values and to decide on the SELECT prefix. All other
 * fields stay null or 0 until they are filled elsewhere.
 */
package com.ixvavex.report.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据项查询结构：语句、类型、参数、标题、聚合设置，以及模板引用键（templateQueryKey）与其固定参数（valueMasks，"名称:值"）
 */
public class QueryStructureBean {
	private String code;
	private String name;
	private String expression;
	private String queryInfoId;
	private String templateQueryKey;
	private String isChart;
	private int queryInfoType;
	private int queryInfoSubType;
	private int enableColAggregate;
	private int enableRowAggregate;
	/**
	 * Boxed Integer, so it can be null, while the enable flags beside it are primitive ints that
	 * default to 0.
	 */
	private Integer colAggregateType;
	private Integer rowAggregateType;
	/**
	 * setParameterToSql builds its name-to-value lookup from this list, skipping null entries and
	 * null names and trimming names; a null list is treated as no variables.
	 */
	private List<VariableBean> variables;
	private List<QueryTitleBean> titles;
	/**
	 * Starts as an empty list so masks can be added without a null check, but setValueMasks can
	 * replace it with any list, null included.
	 */
	private List<String> valueMasks = new ArrayList<String>();
	private ChartArguments chartArguments;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getQueryInfoId() {
		return queryInfoId;
	}

	public void setQueryInfoId(String queryInfoId) {
		this.queryInfoId = queryInfoId;
	}

	public String getTemplateQueryKey() {
		return templateQueryKey;
	}

	public void setTemplateQueryKey(String templateQueryKey) {
		this.templateQueryKey = templateQueryKey;
	}

	public String getIsChart() {
		return isChart;
	}

	public void setIsChart(String isChart) {
		this.isChart = isChart;
	}

	public int getQueryInfoType() {
		return queryInfoType;
	}

	public void setQueryInfoType(int queryInfoType) {
		this.queryInfoType = queryInfoType;
	}

	public int getQueryInfoSubType() {
		return queryInfoSubType;
	}

	public void setQueryInfoSubType(int queryInfoSubType) {
		this.queryInfoSubType = queryInfoSubType;
	}

	public int getEnableColAggregate() {
		return enableColAggregate;
	}

	public void setEnableColAggregate(int enableColAggregate) {
		this.enableColAggregate = enableColAggregate;
	}

	public int getEnableRowAggregate() {
		return enableRowAggregate;
	}

	public void setEnableRowAggregate(int enableRowAggregate) {
		this.enableRowAggregate = enableRowAggregate;
	}

	public Integer getColAggregateType() {
		return colAggregateType;
	}

	public void setColAggregateType(Integer colAggregateType) {
		this.colAggregateType = colAggregateType;
	}

	public Integer getRowAggregateType() {
		return rowAggregateType;
	}

	public void setRowAggregateType(Integer rowAggregateType) {
		this.rowAggregateType = rowAggregateType;
	}

	public List<VariableBean> getVariables() {
		return variables;
	}

	public void setVariables(List<VariableBean> variables) {
		this.variables = variables;
	}

	public List<QueryTitleBean> getTitles() {
		return titles;
	}

	public void setTitles(List<QueryTitleBean> titles) {
		this.titles = titles;
	}

	public List<String> getValueMasks() {
		return valueMasks;
	}

	public void setValueMasks(List<String> valueMasks) {
		this.valueMasks = valueMasks;
	}

	public ChartArguments getChartArguments() {
		return chartArguments;
	}

	public void setChartArguments(ChartArguments chartArguments) {
		this.chartArguments = chartArguments;
	}
}
