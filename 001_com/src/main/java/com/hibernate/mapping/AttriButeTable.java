/*
 * Defines one custom attribute through plain accessors that do no conversion. default1 keeps the
 * display order as text, so callers must parse it before sorting numerically. If they compare it
 * as text instead, "10" sorts before "9".
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * Definition of a custom attribute: name, description, default value and how it is shown.
 * default1 holds the attribute's display order as text.
 */
public class AttriButeTable implements Serializable {

	// Fields

	private int id;
	/**
	 * abName and abDesc are the attribute's name and description; both may be null before they are
	 * set.
	 */
	private String abName;
	private String abDesc;
	private String defaultValue;
	private String default1;
	/**
	 * moduleType, showType and visibleType are stored as plain ints and default to 0 when unset;
	 * this class gives no meaning to the values.
	 */
	private int moduleType;
	private int showType;
	private int visibleType;

	// Constructors

	/** default constructor */
	public AttriButeTable() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAbName() {
		return this.abName;
	}

	public void setAbName(String abName) {
		this.abName = abName;
	}

	public String getAbDesc() {
		return this.abDesc;
	}

	public void setAbDesc(String abDesc) {
		this.abDesc = abDesc;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefault1() {
		return this.default1;
	}

	public void setDefault1(String default1) {
		this.default1 = default1;
	}

	public int getModuleType() {
		return this.moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public int getShowType() {
		return this.showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getVisibleType() {
		return this.visibleType;
	}

	public void setVisibleType(int visibleType) {
		this.visibleType = visibleType;
	}

}
