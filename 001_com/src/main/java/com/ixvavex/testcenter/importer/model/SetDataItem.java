package com.ixvavex.testcenter.importer.model;

/**
 * One data value of a test set (an allset_set_io row): the case it belongs to, the data name, its
 * value and description; one row of the set data sheet.
 */
public class SetDataItem {
	private String testCaseName;
	private String dataName;
	private String value;
	private String desc;

	public SetDataItem() {
	}

	public SetDataItem(String testCaseName, String dataName, String value, String desc) {
		this.testCaseName = testCaseName;
		this.dataName = dataName;
		this.value = value;
		this.desc = desc;
	}

	public String getTestCaseName() { return testCaseName; }
	public void setTestCaseName(String testCaseName) { this.testCaseName = testCaseName; }
	public String getDataName() { return dataName; }
	public void setDataName(String dataName) { this.dataName = dataName; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
}
