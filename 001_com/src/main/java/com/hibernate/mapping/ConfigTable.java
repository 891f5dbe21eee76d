/*
 * Holds a ConfigTableId key object together with three values. The minimal constructor sets only
 * the key and value, so accessReqd and type stay null until the full constructor or their setters
 * supply them.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ConfigTable implements Serializable {

	// Fields

	private ConfigTableId id;
	/**
	 * accessReqd and type are Integer rather than int, so null stays distinct from 0, and unboxing
	 * either into an int while it is null throws NullPointerException.
	 */
	private Integer accessReqd;
	private Integer type;
	private String value;

	// Constructors

	/** default constructor */
	public ConfigTable() {
	}

	/** minimal constructor */
	public ConfigTable(ConfigTableId id, String value) {
		this.id = id;
		this.value = value;
	}

	/** full constructor */
	public ConfigTable(ConfigTableId id, Integer accessReqd, Integer type,
			String value) {
		this.id = id;
		this.accessReqd = accessReqd;
		this.type = type;
		this.value = value;
	}

	// Property accessors

	public ConfigTableId getId() {
		return this.id;
	}

	public void setId(ConfigTableId id) {
		this.id = id;
	}

	public Integer getAccessReqd() {
		return this.accessReqd;
	}

	public void setAccessReqd(Integer accessReqd) {
		this.accessReqd = accessReqd;
	}

	public Integer getType() {
		return this.type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
