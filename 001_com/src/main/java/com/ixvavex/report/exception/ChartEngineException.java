/*
 * Checked exception for chart generation failures; it carries only an optional message and no
 * cause.
 */
package com.ixvavex.report.exception;

/**
 * 图表生成失败
 */
public class ChartEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChartEngineException() {
		super();
	}

	public ChartEngineException(String message) {
		super(message);
	}
}
