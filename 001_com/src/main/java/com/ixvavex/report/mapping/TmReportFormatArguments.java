/*
 * Persistence mapping for one row of chart arguments attached to a layout. Every argument column
 * is stored as a String, so numeric settings need converting before they fit the int fields of
 * ChartArguments.
 */
package com.ixvavex.report.mapping;

/**
 * 引用的图表参数（表 TM_REPORT_FORMAT_ARGUMENTS，对应见 ChartArguments）
 */
public class TmReportFormatArguments {
	private Integer id;
	private String argumentX;
	private String argumentY;
	/**
	 * Holds the isChart flag as text; ChartArguments keeps it as an int.
	 */
	private String argumentZ;
	/**
	 * Holds the chart type as text; it becomes the int chartType in ChartArguments.
	 */
	private String argument0;
	private String argument1;
	private String argument2;
	private String argument3;
	/**
	 * Holds the Y tick unit as text; ChartArguments keeps it as an int.
	 */
	private String argument4;
	/**
	 * Owning layout; the layout keeps these rows in its tmReportFormatArgumentses set.
	 */
	private TmReportLayout tmReportLayout;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getArgumentX() {
		return argumentX;
	}

	public void setArgumentX(String argumentX) {
		this.argumentX = argumentX;
	}

	public String getArgumentY() {
		return argumentY;
	}

	public void setArgumentY(String argumentY) {
		this.argumentY = argumentY;
	}

	public String getArgumentZ() {
		return argumentZ;
	}

	public void setArgumentZ(String argumentZ) {
		this.argumentZ = argumentZ;
	}

	public String getArgument0() {
		return argument0;
	}

	public void setArgument0(String argument0) {
		this.argument0 = argument0;
	}

	public String getArgument1() {
		return argument1;
	}

	public void setArgument1(String argument1) {
		this.argument1 = argument1;
	}

	public String getArgument2() {
		return argument2;
	}

	public void setArgument2(String argument2) {
		this.argument2 = argument2;
	}

	public String getArgument3() {
		return argument3;
	}

	public void setArgument3(String argument3) {
		this.argument3 = argument3;
	}

	public String getArgument4() {
		return argument4;
	}

	public void setArgument4(String argument4) {
		this.argument4 = argument4;
	}

	public TmReportLayout getTmReportLayout() {
		return tmReportLayout;
	}

	public void setTmReportLayout(TmReportLayout tmReportLayout) {
		this.tmReportLayout = tmReportLayout;
	}
}
