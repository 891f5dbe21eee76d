/*
 * Plain bean for one test case handed to manual testing, holding the case's names, state,
 * description, precondition and version, the names of its group, set and table, and the plan it
 * belongs to; every accessor simply reads or writes its field.
 */
package com.ralrivo.tc.model;

/**
 * 交给手工测试的用例。
 */
public class HandleTestCase {

	private String caseid;
	private String casename;
	/**
	 * A primitive int, so a case whose state was never set reads as 0 rather than null.
	 */
	private int casestate;
	private String description;
	private String groupcasename;
	private String groupsetname;
	/**
	 * Kept as a String, like the plan id in HandlePlanModel, so a case can be matched to its plan
	 * with equals.
	 */
	private String planid;
	private String precondition;
	private int riq;
	private String setname;
	/**
	 * Also a primitive int: an unset source case id reads as 0, which cannot be told apart from a
	 * real id of 0.
	 */
	private int sourceCaseId;
	private String tablename;
	private String version;

	public HandleTestCase() {
	}

	public String getCaseid() {
		return caseid;
	}

	public void setCaseid(String caseid) {
		this.caseid = caseid;
	}

	public String getCasename() {
		return casename;
	}

	public void setCasename(String casename) {
		this.casename = casename;
	}

	public int getCasestate() {
		return casestate;
	}

	public void setCasestate(int casestate) {
		this.casestate = casestate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupcasename() {
		return groupcasename;
	}

	public void setGroupcasename(String groupcasename) {
		this.groupcasename = groupcasename;
	}

	public String getGroupsetname() {
		return groupsetname;
	}

	public void setGroupsetname(String groupsetname) {
		this.groupsetname = groupsetname;
	}

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public int getRiq() {
		return riq;
	}

	public void setRiq(int riq) {
		this.riq = riq;
	}

	public String getSetname() {
		return setname;
	}

	public void setSetname(String setname) {
		this.setname = setname;
	}

	public int getSourceCaseId() {
		return sourceCaseId;
	}

	public void setSourceCaseId(int sourceCaseId) {
		this.sourceCaseId = sourceCaseId;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
