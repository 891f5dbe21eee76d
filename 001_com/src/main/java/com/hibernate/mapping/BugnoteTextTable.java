package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Text of one bug note (bugnote_text_table), referenced by BugnoteTable.bugnoteTextId.
 */
public class BugnoteTextTable implements Serializable {

	// Fields

	private int id;
	private String note;

	// Constructors

	/** default constructor */
	public BugnoteTextTable() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
