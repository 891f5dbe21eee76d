package com.ixvavex.report;

/**
 * 数据项子类型（值即序号）：SIMPLETEXT 以 SELECT 开头的文本查询，EXPRESSION 不以 SELECT 开头的
 * SQL 表达式（按 SELECT 表达式求值），DATALIST 数据列表。
 */
public enum QueryInfoSubType {
	SIMPLETEXT(QueryInfoType.TEXT), EXPRESSION(QueryInfoType.TEXT), DATALIST(QueryInfoType.DATALIST);

	private final QueryInfoType queryInfoType;

	private QueryInfoSubType(QueryInfoType queryInfoType) {
		this.queryInfoType = queryInfoType;
	}

	public int getValue() {
		return ordinal();
	}

	public QueryInfoType getQueryInfoType() {
		return queryInfoType;
	}

	public static QueryInfoSubType getQueryInfoSubType(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
