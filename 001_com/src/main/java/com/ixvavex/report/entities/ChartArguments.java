/*
 * Mutable bean that carries one reference's chart settings between the stored argument rows and
 * the query result. It has no logic, so every field stays at its Java default (null or 0) until
 * its setter is called.
 */
package com.ixvavex.report.entities;

/**
 * 图表参数（对应 TM_REPORT_FORMAT_ARGUMENTS：axisXRef-X、axisYRef-Y（Y 轴数字格式）、isChart-Z、chartType-0、chartTitle-1、xName-2、yName-3、yTikitUnit-4）
 */
public class ChartArguments {
	private String axisXRef;
	private String axisYRef;
	private String chartTitle;
	private String xName;
	private String yName;
	private int chartType;
	/**
	 * Kept as an int flag here, while QueryStructureBean holds its isChart as a String and
	 * QueryResultBean as a boolean, so callers must convert between the three forms.
	 */
	private int isChart;
	private int yTikitUnit;

	public String getAxisXRef() {
		return axisXRef;
	}

	public void setAxisXRef(String axisXRef) {
		this.axisXRef = axisXRef;
	}

	public String getAxisYRef() {
		return axisYRef;
	}

	public void setAxisYRef(String axisYRef) {
		this.axisYRef = axisYRef;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getxName() {
		return xName;
	}

	public void setxName(String xName) {
		this.xName = xName;
	}

	public String getyName() {
		return yName;
	}

	public void setyName(String yName) {
		this.yName = yName;
	}

	public int getChartType() {
		return chartType;
	}

	public void setChartType(int chartType) {
		this.chartType = chartType;
	}

	public int getIsChart() {
		return isChart;
	}

	public void setIsChart(int isChart) {
		this.isChart = isChart;
	}

	public int getyTikitUnit() {
		return yTikitUnit;
	}

	public void setyTikitUnit(int yTikitUnit) {
		this.yTikitUnit = yTikitUnit;
	}
}
