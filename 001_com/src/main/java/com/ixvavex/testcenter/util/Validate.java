/*
 * Trims surrounding whitespace; a null argument throws NullPointerException.
 */
package com.ixvavex.testcenter.util;

public class Validate {
	public static String validate(String str) {
		return str.trim();
	}
}
