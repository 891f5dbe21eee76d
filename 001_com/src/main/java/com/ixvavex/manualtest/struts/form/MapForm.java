package com.ixvavex.manualtest.struts.form;

import java.util.HashMap;

import org.apache.struts.action.ActionForm;

/**
 * 以 Map 承载页面字段的 ActionForm：页面字段写作 map(键)，键形如 "Integer-runID"、
 * "String-%-groupName-%"（见 MakeHql）或普通名称（startTime 等）。
 */
public abstract class MapForm extends ActionForm {
	private final HashMap map = new HashMap();

	public Object getMap(String key) {
		return map.get(key);
	}

	public void setMap(String key, Object value) {
		map.put(key, value);
	}

	/** 全部字段，作为查询条件交给服务层 */
	public HashMap getMapList() {
		return map;
	}
}
