/*
 * A single cell of a query result, pairing the raw value, of any type, with the column title it
 * belongs to.
 */
package com.ixvavex.report.entities;

/**
 * 查询结果的一个单元格：值及其所在列
 */
public class QueryValueBean {
	private Object value;
	private QueryTitleBean title;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public QueryTitleBean getTitle() {
		return title;
	}

	public void setTitle(QueryTitleBean title) {
		this.title = title;
	}
}
