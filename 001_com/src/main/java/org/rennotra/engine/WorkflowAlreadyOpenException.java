/*
 * Checked exception carrying an optional detail message; callers must catch or declare it.
 */
package org.rennotra.engine;

public class WorkflowAlreadyOpenException extends Exception {
	private static final long serialVersionUID = 1L;

	public WorkflowAlreadyOpenException() {
		super();
	}

	public WorkflowAlreadyOpenException(String message) {
		super(message);
	}
}
