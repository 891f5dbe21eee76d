/*
 * Static null-or-empty checks; isNotEmpty is the exact negation of isEmpty.
 */
package com.ixvavex.report.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 判空：null、空白字符串、空集合、空 Map、空数组为空；数字与其他对象非空。
 */
public class ValidationUtil {

	public static boolean isEmpty(Object o) {
		if (o == null) return true;
		// trim() drops spaces, tabs and other control characters, so "  \t" counts as empty.
		if (o instanceof String) return ((String) o).trim().length() == 0;
		if (o instanceof Collection) return ((Collection) o).isEmpty();
		if (o instanceof Map) return ((Map) o).isEmpty();
		// Covers arrays of any component type, primitive ones included, through reflection.
		if (o.getClass().isArray()) return Array.getLength(o) == 0;
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
