/*
 * Plain bean for one changed field in a requirement's history; index orders the entries and
 * defaults to 0, while both values stay null until set.
 */
package com.ralrivo.tc.model;

/**
 * 需求历史中一个字段的变化：序号、旧值、新值。
 */
public class HistoryModel {

	private int index;
	private String oldValue;
	private String newValue;

	public HistoryModel() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

}
