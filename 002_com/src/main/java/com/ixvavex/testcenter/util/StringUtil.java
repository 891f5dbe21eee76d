/*
 * Static helpers built on commons-lang StringUtils: a reversible string cipher keyed per numeric
 * id, blank and "null" checks, date formatting and parsing between strings and java.util/java.sql
 * types, and small string and list utilities. The two cipher methods share one lazily created
 * security object whose key is reset on every call, which is why both are synchronized on the
 * class. The date helpers lean on parse, which picks the date-time or date-only pattern by length,
 * and on getFilterDateString, which strips a trailing fraction.
 */
package com.ixvavex.testcenter.util;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 字符串帮助方法。
 * 继承org.apache.commons.lang.StringUtils，以扩展功能。
 *
 */
public final class StringUtil extends StringUtils {
	/**
	 * Key fragments: encrypt and dencrypt pick two of these 49 entries by id and join them, so
	 * reordering or resizing the array changes the key for every id and text encrypted earlier
	 * would be decrypted with a different key.
	 */
	public static String[] keyword={
			"KEY_PART_00","KEY_PART_01","KEY_PART_02","KEY_PART_03","KEY_PART_04","KEY_PART_05","KEY_PART_06",
			"KEY_PART_07","KEY_PART_08","KEY_PART_09","KEY_PART_10","KEY_PART_11","KEY_PART_12",
			"KEY_PART_13","KEY_PART_14","KEY_PART_15","KEY_PART_16","KEY_PART_17","KEY_PART_18","KEY_PART_19",
			"KEY_PART_20","KEY_PART_21","KEY_PART_22","KEY_PART_23","KEY_PART_24","KEY_PART_25",
			"KEY_PART_26","KEY_PART_27","KEY_PART_28","KEY_PART_29","KEY_PART_30","KEY_PART_31","KEY_PART_32"
			,"KEY_PART_33","KEY_PART_34","KEY_PART_35","KEY_PART_36","KEY_PART_37","KEY_PART_38",
			"KEY_PART_39","KEY_PART_40","KEY_PART_41","KEY_PART_42","KEY_PART_43","KEY_PART_44","KEY_PART_45","KEY_PART_46","KEY_PART_47","KEY_PART_48"
	};
	
	/**
	 * Created on first use and shared by encrypt and dencrypt; its user key is set again before
	 * every call, so setting the key and running the cipher both happen under the class lock.
	 */
	private static IDemoSecurity instance;

	public  synchronized static String encrypt(String in, int id){
		try{
			if(instance == null)instance = new DemoSecurity(null);
			// 根据id从keyword中取两段拼成密钥
			int len = keyword.length;
			// level1 = id mod 49 picks the first fragment and level = (id / 49) mod 49 the second;
			// e.g. id 100 gives 2 and 2, id 3 gives 3 and 0. A negative id yields a negative
			// index, the exception is caught and the input comes back unchanged.
			int level= id / len % len;
			int level1= id % len;
			instance.setUserKey(keyword[level1]+keyword[level]);
			return instance.encrypt(in);
		}catch(Exception e){
			e.getMessage();
		}
		// Reached only when key setup or encryption throws, so the caller then gets the plaintext
		// back.
		return in;
	}
	
	/**
	 * Mirror of encrypt: the same id must be passed to select the same two fragments and hence the
	 * same key.
	 */
	public synchronized static String dencrypt(String in,int id){
		try{
			if(instance == null)instance = new DemoSecurity(null);
			int len = keyword.length;
			int level= id / len % len;
			int level1= id % len;
			instance.setUserKey(keyword[level1]+keyword[level]);
			return instance.decrypt(in);
		}catch(Exception e){
			e.getMessage();
		}
		return in;
	}

	private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String SHORT_FORMAT = "yyyy-MM-dd";

	/** 空串或 null */
	public static boolean checkIsNull(String str) {
		// Whitespace-only text and the exact word null after trimming both count as empty, so "
		// null " is empty while "NULL" is not.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static boolean checkIsNull(Object obj) {
		// Falls back to toString, so an object whose text is blank or "null" is treated as empty
		// as well.
		return obj == null || checkIsNull(obj.toString());
	}

	/** 为空时返回缺省值 */
	public static String checkIsNullReturnDefault(String str, String defaultValue) {
		return checkIsNull(str) ? defaultValue : str;
	}

	/** 当前时间 */
	public static Timestamp getNow() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getNow1() {
		return now(LONG_FORMAT);
	}

	/** 当前日期 */
	public static java.sql.Date getNowDate() {
		return new java.sql.Date(System.currentTimeMillis());
	}

	/** 日期转为 java.sql.Date */
	public static java.sql.Date getNowDate(Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	/** 当前日期，yyyy-MM-dd */
	public static String getNowShort() {
		return now(SHORT_FORMAT);
	}

	public static Long getTime() {
		return Long.valueOf(System.currentTimeMillis());
	}

	public static String now() {
		return now(LONG_FORMAT);
	}

	/** 按格式取当前时间，格式为空时用 yyyy-MM-dd HH:mm:ss */
	public static String now(String format) {
		// A new formatter is built per call, so no SimpleDateFormat instance is shared between
		// threads; a blank format falls back to the date-time pattern.
		return new SimpleDateFormat(checkIsNull(format) ? LONG_FORMAT : format).format(new Date());
	}

	public static String getFormatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(LONG_FORMAT).format(date);
	}

	public static String getFormatDate(Timestamp date) {
		return getFormatDate((Date) date);
	}

	/** 数据库读出的时间串去掉毫秒部分 */
	public static String getFormatDate(String date) {
		return getFilterDateString(date);
	}

	public static String getFormatShortDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(SHORT_FORMAT).format(date);
	}

	public static String getFormatShortDate(Timestamp date) {
		return getFormatShortDate((Date) date);
	}

	/** yyyy-MM-dd 形式的日期串转为日期 */
	public static Date getFormatShortDate(String date) {
		// Input of ten or more trimmed characters is cut to its first ten, keeping the yyyy-MM-dd
		// part of a date-time string; shorter or null input goes to parse unchanged and may yield
		// null.
		return date == null || date.trim().length() < 10 ? parse(date) : parse(date.trim().substring(0, 10));
	}

	public static String getFormatTimestamp(String date) {
		Date d = parse(date);
		// When parse fails the original text is returned with any fraction stripped, never null.
		return d == null ? getFilterDateString(date) : getFormatDate(d);
	}

	/** yyyy-MM-dd[ HH:mm:ss] 转为日期，不能解析时返回 null */
	public static Date parse(String date) {
		if (checkIsNull(date)) {
			return null;
		}
		try {
			String d = date.trim();
			// More than ten characters selects the date-time pattern, otherwise the date-only
			// pattern; SimpleDateFormat is lenient by default, so an out-of-range month rolls over
			// instead of failing.
			return new SimpleDateFormat(d.length() > 10 ? LONG_FORMAT : SHORT_FORMAT).parse(d);
		} catch (ParseException e) {
			return null;
		}
	}

	public static java.sql.Date getDbDate(String date) {
		Date d = parse(date);
		return d == null ? null : new java.sql.Date(d.getTime());
	}

	public static Timestamp getDbTimestamp(String date) {
		Date d = parse(date);
		return d == null ? null : new Timestamp(d.getTime());
	}

	/** "2012-01-01 10:00:00.0" 转为 "2012-01-01 10:00:00" */
	public static String getFilterDateString(String date) {
		if (date == null) {
			return "";
		}
		int index = date.lastIndexOf('.');
		// Cuts at the last dot only if the text also contains a colon, so a fraction after the
		// seconds is removed while a dotted date without a time part is kept whole.
		return index > 0 && date.indexOf(':') > 0 ? date.substring(0, index) : date;
	}

	/** 百分比：num 占 total 的百分数，保留两位小数 */
	public static String getDoubleString(int num, int total) {
		// Avoids division by zero; otherwise e.g. num 1 and total 3 give 33.33.
		if (total == 0) {
			return "0.00";
		}
		return new DecimalFormat("0.00").format(num * 100.0 / total);
	}

	public static String[] splitString(String str, String separator) {
		// Blank or "null" text gives an empty array instead of going to split.
		if (checkIsNull(str)) {
			return new String[0];
		}
		return split(str, separator);
	}

	/** 去掉重复项 */
	public static List getSingList(List list) {
		List result = new ArrayList();
		if (list != null) {
			for (Object o : list) {
				// contains compares with equals, so the first occurrence is kept and input order
				// preserved; each check scans the result, giving quadratic cost.
				if (!result.contains(o)) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/** 含有非法字符时返回 true */
	public static boolean checkInputStringValid(String str) {
		// null counts as containing nothing illegal; the set below holds characters not allowed in
		// file names plus the single quote and the percent sign.
		if (str == null) {
			return false;
		}
		String illegal = "\\/:*?\"<>|'%";
		for (int i = 0; i < str.length(); i++) {
			if (illegal.indexOf(str.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** 转义 like 查询中的通配符 */
	public static String parseLikeQueryStr(String str) {
		if (str == null) {
			return null;
		}
		// Backslash is escaped first so the backslashes added for % and _ are not doubled again;
		// e.g. a%_b becomes a\%\_b, matching a LIKE whose escape character is the backslash.
		return str.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	public static String trimUpper(String str) {
		return str == null ? "" : str.trim().toUpperCase();
	}

	/** 上传目录下按日期建子目录 */
	public static String getUploadFilePah(String path) {
		// Appends today's date as eight digits as a subfolder name; no directory is created here.
		return path + File.separator + now("yyyyMMdd");
	}
}
