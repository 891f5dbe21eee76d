/*
 * Wraps a single BugMonitorTableId object as its whole state. It is set through the one-argument
 * constructor or setId and read back unchanged by getId.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class BugMonitorTable implements Serializable {

	// Fields
	
	private BugMonitorTableId id;

	// Constructors

	/** default constructor */
	public BugMonitorTable() {
	}

	/** full constructor */
	public BugMonitorTable(BugMonitorTableId id) {
		this.id = id;
	}

	
	public BugMonitorTableId getId() {
		return this.id;
	}

	public void setId(BugMonitorTableId id) {
		this.id = id;
	}

}
