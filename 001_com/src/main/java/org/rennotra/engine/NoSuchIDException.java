/*
 * Checked exception with an optional message; SimpleWorkflow.find throws it for an unknown
 * activity id.
 */
package org.rennotra.engine;

public class NoSuchIDException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchIDException() {
		super();
	}

	public NoSuchIDException(String message) {
		super(message);
	}
}
