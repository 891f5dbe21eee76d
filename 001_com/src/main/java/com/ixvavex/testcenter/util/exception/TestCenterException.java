package com.ixvavex.testcenter.util.exception;

/**
 * Checked exception named in the throws clauses of the testcenter services and DAOs.
 */
public class TestCenterException extends Exception {
	private static final long serialVersionUID = 1L;
}
