/*
 * Persistence mapping for one column shown by a layout, with its key, titles and two ordering
 * numbers; it is linked back to the owning layout's tmReportItems set.
 */
package com.ixvavex.report.mapping;

/**
 * 引用中显示的列（表 TM_REPORT_ITEM）
 */
public class TmReportItem {
	private Integer id;
	private String defaultDisplayName;
	private String indentifierKey;
	private String title;
	/**
	 * There are two separate ordering numbers, displaySequence and sequence, both boxed and so
	 * possibly null; nothing in this class decides which one governs the order.
	 */
	private Integer displaySequence;
	private Integer sequence;
	/**
	 * Back reference to the layout; when adding an item, set both this field and the layout's set
	 * so that the two sides agree.
	 */
	private TmReportLayout tmReportLayout;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getDisplaySequence() {
		return displaySequence;
	}

	public void setDisplaySequence(Integer displaySequence) {
		this.displaySequence = displaySequence;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public TmReportLayout getTmReportLayout() {
		return tmReportLayout;
	}

	public void setTmReportLayout(TmReportLayout tmReportLayout) {
		this.tmReportLayout = tmReportLayout;
	}
}
