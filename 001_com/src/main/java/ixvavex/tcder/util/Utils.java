/*
 * String helpers; split cuts text on a literal separator found with indexOf.
 */
package ixvavex.tcder.util;

import java.util.ArrayList;
import java.util.List;

/** TCD 工具的字符串工具 */
public class Utils {
	/** 按分隔符(原样,非正则)拆分字符串,保留空段; null 返回空数组 */
	public static String[] split(String str, String sep) {
		if (str == null) return new String[0];
		List<String> list = new ArrayList<String>();
		int from = 0, i;
		// Example: split("a,,b,", ",") gives "a", "", "b", "" because every match closes one
		// piece, even an empty one.
		while ((i = str.indexOf(sep, from)) >= 0) {
			list.add(str.substring(from, i));
			from = i + sep.length();
		}
		// The text after the last match is always added, so input without the separator returns a
		// single element holding the whole string.
		list.add(str.substring(from));
		return list.toArray(new String[list.size()]);
	}
}
