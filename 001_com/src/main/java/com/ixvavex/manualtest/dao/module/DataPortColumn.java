/*
 * Plain holder naming a column and its sequence position; the int sequence reads 0 when unset.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class DataPortColumn {
	private String columnName;
	private int columnSeq;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnSeq() {
		return columnSeq;
	}

	public void setColumnSeq(int columnSeq) {
		this.columnSeq = columnSeq;
	}
}
