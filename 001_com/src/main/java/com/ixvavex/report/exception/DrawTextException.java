/*
 * Checked exception for text-writing failures; it wraps no cause, so callers put the details in
 * the message.
 */
package com.ixvavex.report.exception;

/**
 * 向模板单元格写入文本失败
 */
public class DrawTextException extends Exception {
	private static final long serialVersionUID = 1L;

	public DrawTextException() {
		super();
	}

	public DrawTextException(String message) {
		super(message);
	}
}
