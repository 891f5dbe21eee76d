/*
 * Plain holder of one step: its text, expected result, people and two dates, with no logic beyond
 * getters and setters.
 */
package com.ixvavex.testcenter.FormBean;

import java.util.Date;

/**
 * One manual test step (a manualcase / manualscene row). Serialised to JSON as a bean, so the
 * property names are the names the pages read.
 */
public class ManualCase {
	/**
	 * Order of the step within its case; an int, so 0 until set.
	 */
	private int sequence;
	private String step;
	private String expectedResult;
	private String description;
	private String designer;
	private String precondition;
	private String auditor;
	/**
	 * Both dates stay null until a setter runs; the bean never stamps them itself.
	 */
	private Date createdDate;
	private Date auditedDate;

	public int getSequence() { return sequence; }
	public void setSequence(int sequence) { this.sequence = sequence; }
	public String getStep() { return step; }
	public void setStep(String step) { this.step = step; }
	public String getExpectedResult() { return expectedResult; }
	public void setExpectedResult(String expectedResult) { this.expectedResult = expectedResult; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDesigner() { return designer; }
	public void setDesigner(String designer) { this.designer = designer; }
	public String getPrecondition() { return precondition; }
	public void setPrecondition(String precondition) { this.precondition = precondition; }
	public String getAuditor() { return auditor; }
	public void setAuditor(String auditor) { this.auditor = auditor; }
	public Date getCreatedDate() { return createdDate; }
	public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
	public Date getAuditedDate() { return auditedDate; }
	public void setAuditedDate(Date auditedDate) { this.auditedDate = auditedDate; }
}
