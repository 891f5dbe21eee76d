/*
 * Plain holder for one cell value keyed by column sequence, kept as an Integer that may be null.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 数据载体（不持久化）
 */
public class DataPortValue {
	private Integer columnSeq;
	private String value;

	public Integer getColumnSeq() {
		return columnSeq;
	}

	public void setColumnSeq(Integer columnSeq) {
		this.columnSeq = columnSeq;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
