/*
 * Enum that gives each formatting mode the int code that FormaterBuilder matches on.
 */
package com.ixvavex.report.formater;

/**
 * 格式化方式。DATALIST：按模板中保存的列与图表参数整理数据列表。
 */
public enum FormaterType {
	DATALIST(1);

	private final int value;

	private FormaterType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
