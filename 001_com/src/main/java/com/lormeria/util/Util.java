/*
 * Static helpers that turn dates and doubles into text and check name input.
 */
package com.lormeria.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 报表与导出用的格式化工具
 */
public class Util {

	/** 日期时间 yyyy-MM-dd HH:mm:ss, null 为 "" */
	public static String DateToString(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 用于文件名的紧凑日期时间 yyyyMMddHHmmss */
	public static String DatetoFullString(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	/** 保留两位小数 (四舍五入); 非数 (如 0/0) 为 "0.00" */
	public static String toFormatDouble(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) value = 0;
		// 0.125 is exact in binary, so HALF_UP gives "0.13"; NaN and infinity were set to 0 above,
		// which gives "0.00".
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 名称输入是否可用: 非空且不含引号、反斜杠、% ; &lt; &gt; */
	public static boolean isInputStringValid(String input) {
		// matches must cover the whole string, so the .* on each side lets a single banned
		// character anywhere reject the input; blank input also fails.
		return input != null && input.trim().length() > 0 && !input.matches(".*['\"\\\\%;<>].*");
	}
}
