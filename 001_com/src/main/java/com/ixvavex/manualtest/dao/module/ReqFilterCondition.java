/*
 * Plain holder for one condition of a requirement filter, with the same seven fields as
 * CaseFilterCondition: column index and name, filter type and value, two int flags and a base
 * marker. No method checks or relates them.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class ReqFilterCondition {
	private int columnIndex;
	private String columnName;
	/**
	 * Flags are plain ints with no range check, so an unset flag reads 0, the same as one set to
	 * 0.
	 */
	private int filterFlag;
	private String filterType;
	private String filterValue;
	private int showFlag;
	private boolean base;

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getFilterFlag() {
		return filterFlag;
	}

	public void setFilterFlag(int filterFlag) {
		this.filterFlag = filterFlag;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public int getShowFlag() {
		return showFlag;
	}

	public void setShowFlag(int showFlag) {
		this.showFlag = showFlag;
	}

	public boolean isBase() {
		return base;
	}

	public void setBase(boolean base) {
		this.base = base;
	}
}
