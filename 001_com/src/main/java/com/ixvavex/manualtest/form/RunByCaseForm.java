/*
 * Holds one row of per-run case statistics: a run time string and five int counts for case groups,
 * check points, cases without check points, successes and failures. All counts are plain ints, so
 * unset values read as 0. Nothing here checks that successes and failures add up to any total.
 */
package com.ixvavex.manualtest.form;

public class RunByCaseForm {
	//运行日期
	private String runTime;
	//执行验证用例数
	private int caseGroupG;
	//执行用户用例验证点数
	private int caseG;
	//用户用例无实际验证点总数
	private int noCaseG;
	//成功数
	private int sucessCaseG;
	//失败数
	private int failCaseG;
	public String getRunTime() {
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	public int getCaseGroupG() {
		return caseGroupG;
	}
	public void setCaseGroupG(int caseGroupG) {
		this.caseGroupG = caseGroupG;
	}
	public int getCaseG() {
		return caseG;
	}
	public void setCaseG(int caseG) {
		this.caseG = caseG;
	}
	public int getNoCaseG() {
		return noCaseG;
	}
	public void setNoCaseG(int noCaseG) {
		this.noCaseG = noCaseG;
	}
	public int getSucessCaseG() {
		return sucessCaseG;
	}
	public void setSucessCaseG(int sucessCaseG) {
		this.sucessCaseG = sucessCaseG;
	}
	public int getFailCaseG() {
		return failCaseG;
	}
	public void setFailCaseG(int failCaseG) {
		this.failCaseG = failCaseG;
	}
}
