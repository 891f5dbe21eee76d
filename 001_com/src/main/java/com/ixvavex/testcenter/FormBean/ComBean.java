/*
 * Holds a group name, a name and a query string. Each starts as "" so the getters return empty
 * text rather than null, unless a setter stores null.
 */
package com.ixvavex.testcenter.FormBean;

public class ComBean {
	
	private String group_Name = "";
	private String comName = "";
	private String queryStr = "";
	public String getGroup_Name() {
		return group_Name;
	}
	public void setGroup_Name(String group_Name) {
		this.group_Name = group_Name;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getQueryStr() {
		return queryStr;
	}
	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}
	
	
}
