/*
 * Mutable holder for one data-dictionary value: its text, an int value type and a timeId string.
 * The int defaults to 0 until set and the strings default to null.
 */
package ixvavex.tcder.bean;

/** 数据字典项的一个取值 (tc_data_value) */
public class DataBean {
	private String dataValue;
	private int dataValueType;
	private String timeId;

	public String getDataValue() { return dataValue; }
	public void setDataValue(String dataValue) { this.dataValue = dataValue; }
	public int getDataValueType() { return dataValueType; }
	public void setDataValueType(int dataValueType) { this.dataValueType = dataValueType; }
	public String getTimeId() { return timeId; }
	public void setTimeId(String timeId) { this.timeId = timeId; }
}
