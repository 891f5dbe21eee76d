/*
 * Serializable value holder with one field per stored property, filled either by one of two
 * constructors or by the setters after the no-argument constructor. The minimal constructor sets
 * the seven int, short and Date fields and leaves noteType and noteAttr null. The full constructor
 * also sets those two. No method checks or derives anything, so every value read back is exactly
 * the last one stored.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

public class BugnoteTable implements Serializable {

	// Fields

	private int id;
	private int bugId;
	private int reporterId;
	private int bugnoteTextId;
	private short viewState;
	/**
	 * Dates are kept by reference: the constructors, setDateSubmitted and setLastModified store
	 * the caller's Date object itself, so changing that object later changes what the getters
	 * return.
	 */
	private Date dateSubmitted;
	private Date lastModified;
	/**
	 * noteType and noteAttr are object types, so they can hold null, unlike the int and short
	 * fields, which read 0 when never set; unboxing a null noteType into an int throws
	 * NullPointerException.
	 */
	private Integer noteType;
	private String noteAttr;

	// Constructors

	/** default constructor */
	public BugnoteTable() {
	}

	/** minimal constructor */
	public BugnoteTable(int id, int bugId, int reporterId, int bugnoteTextId,
			short viewState, Date dateSubmitted, Date lastModified) {
		this.id = id;
		this.bugId = bugId;
		this.reporterId = reporterId;
		this.bugnoteTextId = bugnoteTextId;
		this.viewState = viewState;
		this.dateSubmitted = dateSubmitted;
		this.lastModified = lastModified;
	}

	/** full constructor */
	public BugnoteTable(int id, int bugId, int reporterId, int bugnoteTextId,
			short viewState, Date dateSubmitted, Date lastModified,
			Integer noteType, String noteAttr) {
		this.id = id;
		this.bugId = bugId;
		this.reporterId = reporterId;
		this.bugnoteTextId = bugnoteTextId;
		this.viewState = viewState;
		this.dateSubmitted = dateSubmitted;
		this.lastModified = lastModified;
		this.noteType = noteType;
		this.noteAttr = noteAttr;
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBugId() {
		return this.bugId;
	}

	public void setBugId(int bugId) {
		this.bugId = bugId;
	}

	public int getReporterId() {
		return this.reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public int getBugnoteTextId() {
		return this.bugnoteTextId;
	}

	public void setBugnoteTextId(int bugnoteTextId) {
		this.bugnoteTextId = bugnoteTextId;
	}

	public short getViewState() {
		return this.viewState;
	}

	public void setViewState(short viewState) {
		this.viewState = viewState;
	}

	public Date getDateSubmitted() {
		return this.dateSubmitted;
	}

	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Date getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Integer getNoteType() {
		return this.noteType;
	}

	public void setNoteType(Integer noteType) {
		this.noteType = noteType;
	}

	public String getNoteAttr() {
		return this.noteAttr;
	}

	public void setNoteAttr(String noteAttr) {
		this.noteAttr = noteAttr;
	}

}
