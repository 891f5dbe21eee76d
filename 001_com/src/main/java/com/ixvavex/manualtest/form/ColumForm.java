package com.ixvavex.manualtest.form;

/**
 * 报表中的一列（列名）
 */
public class ColumForm {
	private String column;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
}
