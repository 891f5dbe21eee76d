/*
 * Checked exception signalling that filling a query structure failed; only a message can be
 * attached.
 */
package com.ixvavex.report.exception;

/**
 * 按数据项定义填充查询结构失败
 */
public class PaddingQueryInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public PaddingQueryInfoException() {
		super();
	}

	public PaddingQueryInfoException(String message) {
		super(message);
	}
}
