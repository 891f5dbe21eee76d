package com.ixvavex.manualtest.util;

import java.util.Iterator;
import java.util.Map;

/**
 * 由表单 Map 拼出查询条件。键 "类型-字段" 为等值条件，"类型-%-字段-%" 为模糊条件
 * （类型 Integer/Long 按数值，其余按字符串）；键 order/orderby 给出排序字段与方向。
 * 空值不作条件。语句以 select 开头时按 SQL 处理，字段名转为列名（runProjectId -> run_project_id）。
 */
public class MakeHql {

	public static String makeStringHql(Map map, StringBuffer hql) {
		boolean sql = hql.toString().trim().toLowerCase().startsWith("select");
		String and = " where ";
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String key = String.valueOf(e.getKey());
			Object v = e.getValue();
			if (v instanceof String[]) v = ((String[]) v).length > 0 ? ((String[]) v)[0] : null;
			String value = v == null ? "" : v.toString().trim();
			String[] parts = key.split("-");
			if (parts.length < 2 || value.length() == 0) continue;
			boolean like = parts.length == 4 && "%".equals(parts[1]) && "%".equals(parts[3]);
			if (!like && parts.length != 2) continue;
			String name = like ? parts[2] : parts[1];
			if (!name.matches("\\w+")) continue;
			String field = column(name, sql);
			boolean number = "Integer".equals(parts[0]) || "Long".equals(parts[0]) || "int".equals(parts[0]);
			if (number) {
				try {
					value = String.valueOf(Long.parseLong(value));
				} catch (NumberFormatException ex) {
					continue;
				}
			} else {
				value = "'" + (like ? "%" : "") + value.replace("\\", "\\\\").replace("'", "''") + (like ? "%" : "") + "'";
			}
			hql.append(and).append(field).append(like ? " like " : " = ").append(value);
			and = " and ";
		}
		Object order = map.get("order");
		if (order != null && order.toString().matches("\\w+")) {
			hql.append(" order by ").append(column(order.toString(), sql));
			if ("desc".equalsIgnoreCase(String.valueOf(map.get("orderby")))) hql.append(" desc");
			else hql.append(" asc");
		}
		return hql.toString();
	}

	private static String column(String field, boolean sql) {
		return sql ? field.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase() : field;
	}
}
