package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A pick list field (tx_pklist): the field name, the pick list (plname) that gives its values
 * and the field's type.
 */
public class Tx_pklist implements Serializable {

	// Fields

	private String fldname;
	private String plname;
	private String type;

	// Constructors

	/** default constructor */
	public Tx_pklist() {
	}

	// Property accessors

	public String getFldname() {
		return this.fldname;
	}

	public void setFldname(String fldname) {
		this.fldname = fldname;
	}

	public String getPlname() {
		return this.plname;
	}

	public void setPlname(String plname) {
		this.plname = plname;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
