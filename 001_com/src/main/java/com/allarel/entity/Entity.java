/*
 * Stores a row as key-to-value pairs, normalising each value by its declared type when it is
 * added. The getters then read values back leniently.
 */
package com.allarel.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 一行数据: 键 (DAO 的 PARAM_* 常量) -> 值。类型 4 为字符串, 1 为整数。
 */
public class Entity {
	public static final int TYPE_INT = 1;
	public static final int TYPE_STRING = 4;

	private Map<Integer, Object> params = new HashMap<Integer, Object>();

	public void addParam(int key, int type, Object value) {
		// A TYPE_INT value that is not already a Number is trimmed and parsed: " 42 " becomes 42,
		// a blank becomes null, and non-numeric text throws NumberFormatException. Values of any
		// other type are stored as given.
		if (value != null && type == TYPE_INT && !(value instanceof Number)) {
			String s = value.toString().trim();
			value = s.length() == 0 ? null : Integer.valueOf(s);
		} else if (value != null && type == TYPE_STRING) {
			value = value.toString();
		}
		params.put(key, value);
	}

	/** 没有该键时返回 null */
	public String getString(int key) {
		Object v = params.get(key);
		return v == null ? null : v.toString();
	}

	/** 没有该键或为空时返回 0 */
	public int getInt(int key) {
		Object v = params.get(key);
		if (v == null) return 0;
		if (v instanceof Number) return ((Number) v).intValue();
		String s = v.toString().trim();
		// Number values come back through intValue(); text is trimmed and parsed, and non-numeric
		// text throws NumberFormatException.
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}
}
