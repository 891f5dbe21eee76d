package com.ixvavex.testcenter.FormBean;

/**
 * Session bean of the set pages ("SetBean"): the selected set id (its table name) and the tree
 * query string. Fields start as "" like ComBean.
 */
public class SetBean {
	private String id = "";
	private String queryStr = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getQueryStr() { return queryStr; }
	public void setQueryStr(String queryStr) { this.queryStr = queryStr; }
}
