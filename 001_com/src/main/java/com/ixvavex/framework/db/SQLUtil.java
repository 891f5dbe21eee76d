package com.ixvavex.framework.db;

/**
 * SQL 分页改写（MySQL）。
 */
public class SQLUtil {

	/**
	 * 把查询包成取第 pageNo 页（从 1 起）、每页 pageSize 行的语句：
	 * SELECT * FROM (原语句) T LIMIT 起始行, pageSize。原语句末尾的分号被去掉。
	 */
	public static String convertToNativeSQL(String sql, int pageSize, int pageNo) {
		String s = sql.trim();
		while (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		int first = (Math.max(pageNo, 1) - 1) * pageSize;
		return new StringBuilder("SELECT * FROM (").append(s).append(") T LIMIT ").append(first).append(", ")
				.append(pageSize).toString();
	}
}
