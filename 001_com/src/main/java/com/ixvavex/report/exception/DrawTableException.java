/*
 * Checked exception for table-writing failures; the constructors accept only a message, not a
 * cause.
 */
package com.ixvavex.report.exception;

/**
 * 向模板表格写入数据失败
 */
public class DrawTableException extends Exception {
	private static final long serialVersionUID = 1L;

	public DrawTableException() {
		super();
	}

	public DrawTableException(String message) {
		super(message);
	}
}
