/*
 * Checked exception for template or reference parsing failures, with an optional message only.
 */
package com.ixvavex.report.exception;

/**
 * 解析模板或模板引用失败
 */
public class ResolveException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResolveException() {
		super();
	}

	public ResolveException(String message) {
		super(message);
	}
}
