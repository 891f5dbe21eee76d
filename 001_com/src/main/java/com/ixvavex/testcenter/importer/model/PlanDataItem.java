package com.ixvavex.testcenter.importer.model;

/**
 * One data value of a test plan (a plan_set_io row): the set it belongs to, the data name, its
 * value and description; one row of the plan data sheet.
 */
public class PlanDataItem {
	private String testSetName;
	private String dataName;
	private String value;
	private String desc;

	public PlanDataItem() {
	}

	public PlanDataItem(String testSetName, String dataName, String value, String desc) {
		this.testSetName = testSetName;
		this.dataName = dataName;
		this.value = value;
		this.desc = desc;
	}

	public String getTestSetName() { return testSetName; }
	public void setTestSetName(String testSetName) { this.testSetName = testSetName; }
	public String getDataName() { return dataName; }
	public void setDataName(String dataName) { this.dataName = dataName; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
}
