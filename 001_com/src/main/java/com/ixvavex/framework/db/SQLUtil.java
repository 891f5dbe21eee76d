package com.ixvavex.framework.db;

/**
 * SQL 分页改写（MySQL）。
 */
public class SQLUtil {

	/**
	 * 把查询包成取第 pageNo 页（从 1 起）、每页 pageSize 行的语句：
	 * SELECT * FROM (原语句 LIMIT 起始行, pageSize) T。原语句末尾的分号被去掉；LIMIT 写在里面，
	 * MariaDB 才保留原语句的 ORDER BY（派生表里没有 LIMIT 的 ORDER BY 被略去）。
	 */
	public static String convertToNativeSQL(String sql, int pageSize, int pageNo) {
		String s = sql.trim();
		while (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		int first = (Math.max(pageNo, 1) - 1) * pageSize;
		return new StringBuilder("SELECT * FROM (").append(s).append(" LIMIT ").append(first).append(", ")
				.append(pageSize).append(") T").toString();
	}
}
