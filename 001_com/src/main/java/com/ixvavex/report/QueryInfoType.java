package com.ixvavex.report;

/**
 * 数据项类型：1 文本（简单 SQL 或表达式，取首行首列），2 数据列表。
 */
public enum QueryInfoType {
	TEXT(1), DATALIST(2);

	private final int value;

	private QueryInfoType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** 未知的值返回 null */
	public static QueryInfoType getQueryInfoType(int value) {
		for (QueryInfoType t : values()) {
			if (t.value == value) return t;
		}
		return null;
	}

	public static QueryInfoType getQueryInfoType(String value) {
		try {
			return getQueryInfoType(Integer.parseInt(value.trim()));
		} catch (Exception e) {
			return null;
		}
	}
}
