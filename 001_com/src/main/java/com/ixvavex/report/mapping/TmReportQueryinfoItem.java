/*
 * Persistence mapping for one column definition of a data item, with its key, titles and order,
 * linked back to the owning data item.
 */
package com.ixvavex.report.mapping;

/**
 * 数据项的列定义（表 TM_REPORT_QUERYINFO_ITEM）
 */
public class TmReportQueryinfoItem {
	private Integer id;
	private String title;
	private String defaultDisplayName;
	private String indentifierKey;
	/**
	 * Boxed, so it may be null when no order is recorded.
	 */
	private Integer sequence;
	/**
	 * Back reference; the data item's raw tmReportQueryinfoItems set is the other side, so set
	 * both when adding a column.
	 */
	private TmReportQueryinfo tmReportQueryinfo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDefaultDisplayName() {
		return defaultDisplayName;
	}

	public void setDefaultDisplayName(String defaultDisplayName) {
		this.defaultDisplayName = defaultDisplayName;
	}

	public String getIndentifierKey() {
		return indentifierKey;
	}

	public void setIndentifierKey(String indentifierKey) {
		this.indentifierKey = indentifierKey;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public TmReportQueryinfo getTmReportQueryinfo() {
		return tmReportQueryinfo;
	}

	public void setTmReportQueryinfo(TmReportQueryinfo tmReportQueryinfo) {
		this.tmReportQueryinfo = tmReportQueryinfo;
	}
}
