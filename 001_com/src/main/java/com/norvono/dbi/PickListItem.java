/*
 * A plain pick-list row with plname, index, value, desc, display and pkid; each get/set pair
 * stores and returns its field unchanged, the ints default to 0 and the strings to null.
 */
package com.norvono.dbi;

/**
 * 下拉列表项（tx_pklist / tx_pklistmemo 的一行）。
 */
public class PickListItem {
	private String plname;
	private int index;
	private String value;
	private String desc;
	private String display;
	private int pkid;

	public String getPlname() {
		return plname;
	}
	public void setPlname(String plname) {
		this.plname = plname;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public int getPkid() {
		return pkid;
	}
	public void setPkid(int pkid) {
		this.pkid = pkid;
	}
}
