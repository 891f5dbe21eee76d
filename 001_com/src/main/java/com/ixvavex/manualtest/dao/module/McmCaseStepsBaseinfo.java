/*
 * Holds one step of a test case: text, position, expected and actual results and a description. It
 * is keyed by an int id, tied to its case by a String caseId, and has an optional in-memory link
 * to the case object. McmCaseLogStepsBaseinfo copies every field except stepsId and that link.
 */
package com.ixvavex.manualtest.dao.module;

/**
 * 实体：表 mcm_case_steps_baseinfo（映射见 McmCaseStepsBaseinfo.hbm.xml）
 */
public class McmCaseStepsBaseinfo {
	private int stepsId;
	private String caseId;
	private String caseSteps;
	/**
	 * Position within the case as an int. An unset step reads 0, and nothing here stops two steps
	 * of one case sharing a number.
	 */
	private int caseStepSeq;
	private String caseExpectedResult;
	private String caseFactResult;
	private String description;
	// 非持久化字段
	private McmCaseBaseinfo mcmCaseBaseinfo;

	public int getStepsId() {
		return stepsId;
	}

	public void setStepsId(int stepsId) {
		this.stepsId = stepsId;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseSteps() {
		return caseSteps;
	}

	public void setCaseSteps(String caseSteps) {
		this.caseSteps = caseSteps;
	}

	public int getCaseStepSeq() {
		return caseStepSeq;
	}

	public void setCaseStepSeq(int caseStepSeq) {
		this.caseStepSeq = caseStepSeq;
	}

	public String getCaseExpectedResult() {
		return caseExpectedResult;
	}

	public void setCaseExpectedResult(String caseExpectedResult) {
		this.caseExpectedResult = caseExpectedResult;
	}

	public String getCaseFactResult() {
		return caseFactResult;
	}

	public void setCaseFactResult(String caseFactResult) {
		this.caseFactResult = caseFactResult;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public McmCaseBaseinfo getMcmCaseBaseinfo() {
		return mcmCaseBaseinfo;
	}

	/**
	 * Setting the case object does not update caseId, so the two can disagree.
	 */
	public void setMcmCaseBaseinfo(McmCaseBaseinfo mcmCaseBaseinfo) {
		this.mcmCaseBaseinfo = mcmCaseBaseinfo;
	}
}
