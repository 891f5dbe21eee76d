/*
 * Mutable holder for a data-dictionary item with an int id, a name and a description. The
 * description property is spelled dateItemDesc, so property-based mapping must use that name.
 */
package ixvavex.tcder.bean;

/** 数据字典的数据项 (tc_data_items) */
public class TCDDataItem {
	private int id;
	private String dataItemName;
	private String dateItemDesc;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getDataItemName() { return dataItemName; }
	public void setDataItemName(String dataItemName) { this.dataItemName = dataItemName; }
	public String getDateItemDesc() { return dateItemDesc; }
	public void setDateItemDesc(String dateItemDesc) { this.dateItemDesc = dateItemDesc; }
}
