/*
 * Checked exception with a no-argument and a message constructor; the no-argument form leaves
 * getMessage null.
 */
package org.rennotra.engine;

public class WorkflowNotOpenedException extends Exception {
	private static final long serialVersionUID = 1L;

	public WorkflowNotOpenedException() {
		super();
	}

	public WorkflowNotOpenedException(String message) {
		super(message);
	}
}
