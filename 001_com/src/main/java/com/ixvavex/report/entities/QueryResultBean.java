/*
 * Holds one executed query's output: the column titles, the cell grid keyed first by row number
 * and then by column key, the structure that produced it, a total count and chart settings. It
 * only stores references, and the setters keep the caller's list and map rather than copying them.
 */
package com.ixvavex.report.entities;

import java.util.List;
import java.util.Map;

/**
 * 查询结果：列标题、按行号排列的各行（键为列的 originalIndentifierKey）、总数与图表参数
 */
public class QueryResultBean {
	private List<QueryTitleBean> titles;
	/**
	 * The outer key is the row number and the inner key is the column's key; each cell also points
	 * back to its title.
	 */
	private Map<Integer,Map<String,QueryValueBean>> values;
	private QueryStructureBean queryStructure;
	private Integer resutlCount;
	private boolean chart;
	private ChartArguments layoutArguments;

	public List<QueryTitleBean> getTitles() {
		return titles;
	}

	public void setTitles(List<QueryTitleBean> titles) {
		this.titles = titles;
	}

	public Map<Integer,Map<String,QueryValueBean>> getValues() {
		return values;
	}

	public void setValues(Map<Integer,Map<String,QueryValueBean>> values) {
		this.values = values;
	}

	public QueryStructureBean getQueryStructure() {
		return queryStructure;
	}

	public void setQueryStructure(QueryStructureBean queryStructure) {
		this.queryStructure = queryStructure;
	}

	public Integer getResutlCount() {
		return resutlCount;
	}

	public void setResutlCount(Integer resutlCount) {
		this.resutlCount = resutlCount;
	}

	public boolean isChart() {
		return chart;
	}

	public void setChart(boolean chart) {
		this.chart = chart;
	}

	public ChartArguments getLayoutArguments() {
		return layoutArguments;
	}

	public void setLayoutArguments(ChartArguments layoutArguments) {
		this.layoutArguments = layoutArguments;
	}
}
