/*
 * Plain bean for one step of a manual test case, linked to its case by caseId and placed by
 * caseStepsSeq; the accessors hold no logic.
 */
package com.ralrivo.tc.model;

/**
 * 手工测试用例的步骤。
 */
public class HandleTestStep {

	private String caseId;
	private String caseSteps;
	/**
	 * Primitive int, so a step with no sequence set reads as 0; nothing here keeps sequence
	 * numbers unique within one case.
	 */
	private int caseStepsSeq;
	private String caseExpectedResult;
	private String description;

	public HandleTestStep() {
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

	public int getCaseStepsSeq() {
		return caseStepsSeq;
	}

	public void setCaseStepsSeq(int caseStepsSeq) {
		this.caseStepsSeq = caseStepsSeq;
	}

	public String getCaseExpectedResult() {
		return caseExpectedResult;
	}

	public void setCaseExpectedResult(String caseExpectedResult) {
		this.caseExpectedResult = caseExpectedResult;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
