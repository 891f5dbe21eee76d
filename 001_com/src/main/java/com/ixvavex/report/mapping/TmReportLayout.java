/*
 * Persistence mapping for one reference placed in a template. It ties the reference key to a data
 * item code and owns both the columns shown and the chart argument rows for that reference. Both
 * collections start as empty HashSets, so their iteration order is not guaranteed, and callers
 * that need an order must sort, for example by the items' sequence numbers.
 */
package com.ixvavex.report.mapping;

import java.util.HashSet;
import java.util.Set;

/**
 * 模板中的一处引用（表 TM_REPORT_LAYOUT）：description 为模板引用键，refQueryinfoCode 为数据项编码
 */
public class TmReportLayout {
	private Integer id;
	private String refQueryinfoCode;
	private String description;
	private String reportFormat;
	/**
	 * Boxed, so it may be null.
	 */
	private Integer refInfoType;
	/**
	 * Owning template; the template lists this layout in its tmReportLayouts set.
	 */
	private TmReportTemplate tmReportTemplate;
	/**
	 * HashSet membership relies on TmReportItem's equals and hashCode, which that class does not
	 * override, so items are compared by identity.
	 */
	private Set<TmReportItem> tmReportItems = new HashSet<TmReportItem>();
	private Set<TmReportFormatArguments> tmReportFormatArgumentses = new HashSet<TmReportFormatArguments>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRefQueryinfoCode() {
		return refQueryinfoCode;
	}

	public void setRefQueryinfoCode(String refQueryinfoCode) {
		this.refQueryinfoCode = refQueryinfoCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReportFormat() {
		return reportFormat;
	}

	public void setReportFormat(String reportFormat) {
		this.reportFormat = reportFormat;
	}

	public Integer getRefInfoType() {
		return refInfoType;
	}

	public void setRefInfoType(Integer refInfoType) {
		this.refInfoType = refInfoType;
	}

	public TmReportTemplate getTmReportTemplate() {
		return tmReportTemplate;
	}

	public void setTmReportTemplate(TmReportTemplate tmReportTemplate) {
		this.tmReportTemplate = tmReportTemplate;
	}

	public Set<TmReportItem> getTmReportItems() {
		return tmReportItems;
	}

	public void setTmReportItems(Set<TmReportItem> tmReportItems) {
		this.tmReportItems = tmReportItems;
	}

	public Set<TmReportFormatArguments> getTmReportFormatArgumentses() {
		return tmReportFormatArgumentses;
	}

	public void setTmReportFormatArgumentses(Set<TmReportFormatArguments> tmReportFormatArgumentses) {
		this.tmReportFormatArgumentses = tmReportFormatArgumentses;
	}
}
