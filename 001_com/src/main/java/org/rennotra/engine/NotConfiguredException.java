/*
 * Checked exception with an optional message that reports something missing from the
 * configuration.
 */
package org.rennotra.engine;

public class NotConfiguredException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotConfiguredException() {
		super();
	}

	public NotConfiguredException(String message) {
		super(message);
	}
}
