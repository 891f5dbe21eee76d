/*
 * Holds a bug's description, steps to reproduce and additional information through plain accessors
 * that do no conversion.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Long texts of a bug (bug_text_table), referenced by BugTable.bugTextId.
 */
public class BugTextTable implements Serializable {

	// Fields

	private int id;
	/**
	 * This description is the stored text; BugTable.description is filled separately by callers
	 * for display.
	 */
	private String description;
	private String stepsToReproduce;
	private String additionalInformation;

	// Constructors

	/** default constructor */
	public BugTextTable() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStepsToReproduce() {
		return this.stepsToReproduce;
	}

	public void setStepsToReproduce(String stepsToReproduce) {
		this.stepsToReproduce = stepsToReproduce;
	}

	public String getAdditionalInformation() {
		return this.additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

}
