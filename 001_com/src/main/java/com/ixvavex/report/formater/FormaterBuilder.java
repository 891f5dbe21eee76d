/*
 * Factory that maps a FormaterType number to a new formatter instance on each call; only DATALIST
 * is matched, and any other number gives null.
 */
package com.ixvavex.report.formater;

import com.ixvavex.report.formater.wrapper.DataListFormater;

public class FormaterBuilder {

	/** FormaterType 的值 → 格式化器；未知时为 null */
	public static IFormater getFormater(int type) {
		if (type == FormaterType.DATALIST.getValue()) return new DataListFormater();
		return null;
	}
}
