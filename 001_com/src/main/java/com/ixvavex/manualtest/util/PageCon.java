package com.ixvavex.manualtest.util;

/**
 * 列表分页的当前页号（各列表页共用）。
 */
public class PageCon {
	public static int nowpage = 0;
}
