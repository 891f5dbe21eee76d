/*
 * Holds page state as plain Strings; since every field starts as "", getters return null only
 * after a setter is passed null.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * Session bean of the plan pages ("planBean"): the selected plan and set, and the tree query.
 * Fields start as "" like ComBean.
 */
public class PlanBean {
	/**
	 * Plan and set names select what the tree and detail views show.
	 */
	private String planName = "";
	private String setName = "";
	private String selectStr = "";
	private String setdataName = "";
	private String setTableName = "";
	/**
	 * Query string the plan tree is rebuilt from.
	 */
	private String treeStr = "";

	public String getPlanName() { return planName; }
	public void setPlanName(String planName) { this.planName = planName; }
	public String getSetName() { return setName; }
	public void setSetName(String setName) { this.setName = setName; }
	public String getSelectStr() { return selectStr; }
	public void setSelectStr(String selectStr) { this.selectStr = selectStr; }
	public String getSetdataName() { return setdataName; }
	public void setSetdataName(String setdataName) { this.setdataName = setdataName; }
	public String getSetTableName() { return setTableName; }
	public void setSetTableName(String setTableName) { this.setTableName = setTableName; }
	public String getTreeStr() { return treeStr; }
	public void setTreeStr(String treeStr) { this.treeStr = treeStr; }
}
