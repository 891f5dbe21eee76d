package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class TestPlanCycleSet {
	private int pkId;
	private Integer cycleId;
	private String cycleName;
	private String set_Name;
	private String tableName;
	private int cycleState;

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public Integer getCycleId() {
		return cycleId;
	}

	public void setCycleId(Integer cycleId) {
		this.cycleId = cycleId;
	}

	public String getCycleName() {
		return cycleName;
	}

	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}

	public String getSet_Name() {
		return set_Name;
	}

	public void setSet_Name(String set_Name) {
		this.set_Name = set_Name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getCycleState() {
		return cycleState;
	}

	public void setCycleState(int cycleState) {
		this.cycleState = cycleState;
	}
}
