/*
 * Checked exception whose two constructors delegate straight to Exception, adding no state beyond
 * its serialVersionUID.
 */
package org.rennotra.engine;

public class SimpleWorkflowException extends Exception {
	private static final long serialVersionUID = 1L;

	public SimpleWorkflowException() {
		super();
	}

	public SimpleWorkflowException(String message) {
		super(message);
	}
}
