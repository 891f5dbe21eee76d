/*
 * Carries a case name, a clazz text, a component id, a table name, two int codes and a set name
 * between layers as plain fields, with no mapping or checks.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class AllcaseSet {
	private String caseName;
	private String clazz;
	private int fkComId;
	private String tableName;
	/**
	 * wlAction and flag are primitives, so they read 0 when never set.
	 */
	private int wlAction;
	private int flag;
	private String setName;

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public int getFkComId() {
		return fkComId;
	}

	public void setFkComId(int fkComId) {
		this.fkComId = fkComId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getWlAction() {
		return wlAction;
	}

	public void setWlAction(int wlAction) {
		this.wlAction = wlAction;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}
}
