package com.ixvavex.testcenter.FormBean;

/**
 * Session bean of the requirement pages ("reqBean"): the selected requirement and the two tree
 * query strings. Fields start as "" like ComBean.
 */
public class RequirementBean {
	private String reqid = "";
	private String reqName = "";
	private String selectedReq = "";
	private String datastr = "";
	private String treeStr1 = "";
	private String treeStr2 = "";

	public String getReqid() { return reqid; }
	public void setReqid(String reqid) { this.reqid = reqid; }
	public String getReqName() { return reqName; }
	public void setReqName(String reqName) { this.reqName = reqName; }
	public String getSelectedReq() { return selectedReq; }
	public void setSelectedReq(String selectedReq) { this.selectedReq = selectedReq; }
	public String getDatastr() { return datastr; }
	public void setDatastr(String datastr) { this.datastr = datastr; }
	public String getTreeStr1() { return treeStr1; }
	public void setTreeStr1(String treeStr1) { this.treeStr1 = treeStr1; }
	public String getTreeStr2() { return treeStr2; }
	public void setTreeStr2(String treeStr2) { this.treeStr2 = treeStr2; }
}
