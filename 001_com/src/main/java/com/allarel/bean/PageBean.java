/*
 * Holds paging values for a list view: page index, page count, item count, and start and end
 * indexes. Nothing here computes or checks them, so whoever fills the bean must keep the start and
 * end indexes consistent with the page index.
 */
package com.allarel.bean;

/** 分页信息 */
public class PageBean {
	private int pageIndex;
	private int pagecount;
	private int itemcount;
	private int startIndex;
	private int endIndex;

	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
	public int getPagecount() { return pagecount; }
	public void setPagecount(int pagecount) { this.pagecount = pagecount; }
	public int getItemcount() { return itemcount; }
	public void setItemcount(int itemcount) { this.itemcount = itemcount; }
	public int getStartIndex() { return startIndex; }
	public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
	public int getEndIndex() { return endIndex; }
	public void setEndIndex(int endIndex) { this.endIndex = endIndex; }
}
