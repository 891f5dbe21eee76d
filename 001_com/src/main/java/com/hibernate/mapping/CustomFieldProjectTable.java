/*
 * Joins one CustomFieldTable and one ProjectTable object under a CustomFieldProjectTableId, plus a
 * short sequence value. It only stores these references, and nothing here adds this object to
 * CustomFieldTable's customFieldProjectTables set, so keeping both sides consistent is left to the
 * caller.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class CustomFieldProjectTable implements Serializable {

	// Fields

	private CustomFieldProjectTableId id;
	private CustomFieldTable customFieldTable;
	private ProjectTable projectTable;
	/**
	 * sequence is a short, so it holds -32768 to 32767 and reads 0 until set; casting 40000 to
	 * short stores -25536.
	 */
	private short sequence;

	// Constructors

	/** default constructor */
	public CustomFieldProjectTable() {
	}

	/** full constructor */
	public CustomFieldProjectTable(CustomFieldProjectTableId id,
			CustomFieldTable customFieldTable,ProjectTable projectTable,short sequence) {
		this.id = id;
		this.customFieldTable = customFieldTable;
		this.projectTable = projectTable;
		this.sequence = sequence;
	}

	// Property accessors

	public CustomFieldProjectTableId getId() {
		return this.id;
	}

	public void setId(CustomFieldProjectTableId id) {
		this.id = id;
	}

	public short getSequence() {
		return this.sequence;
	}

	public void setSequence(short sequence) {
		this.sequence = sequence;
	}

	public CustomFieldTable getCustomFieldTable() {
		return customFieldTable;
	}

	public void setCustomFieldTable(CustomFieldTable customFieldTable) {
		this.customFieldTable = customFieldTable;
	}

	public ProjectTable getProjectTable() {
		return projectTable;
	}

	public void setProjectTable(ProjectTable projectTable) {
		this.projectTable = projectTable;
	}

}
