/*
 * Checked exception for unsupported template formats; it has only the no-argument and message
 * constructors.
 */
package com.ixvavex.report.exception;

/**
 * 不支持的模板文件格式
 */
public class FileNotSupportException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileNotSupportException() {
		super();
	}

	public FileNotSupportException(String message) {
		super(message);
	}
}
