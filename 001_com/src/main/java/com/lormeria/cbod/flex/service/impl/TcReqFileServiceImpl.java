/*
 * Returns display names for requirement states and priorities. English is chosen when the language
 * code starts with en, in any letter case, and Chinese otherwise, including for null.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.TcReqFileService;

/**
 * 需求文件服务: 需求状态 (rq_state) 和优先级 (priority) 的显示名, 下标即库中的值。
 */
public class TcReqFileServiceImpl implements TcReqFileService {

	private static final String[] REQ_STATE_ZH = { "新建", "评审中", "已确认", "已变更", "已关闭" };
	private static final String[] REQ_STATE_EN = { "New", "Reviewing", "Confirmed", "Changed", "Closed" };
	private static final String[] PRIORITY_ZH = { "低", "中", "高", "紧急" };
	private static final String[] PRIORITY_EN = { "Low", "Medium", "High", "Urgent" };

	private static boolean isEnglish(String lang) {
		return lang != null && lang.toLowerCase().startsWith("en");
	}

	/** 需求状态名 */
	public static String[] getReqState(String lang) {
		// A clone is returned, so a caller that changes its array leaves the shared constants
		// unchanged.
		return (isEnglish(lang) ? REQ_STATE_EN : REQ_STATE_ZH).clone();
	}

	/** 需求优先级名 */
	public static String[] getPriority(String lang) {
		return (isEnglish(lang) ? PRIORITY_EN : PRIORITY_ZH).clone();
	}
}
