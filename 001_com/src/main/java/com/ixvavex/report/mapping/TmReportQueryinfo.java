/*
 * Persistence mapping for a data item: its code, name, type and subtype, its statement, its
 * aggregation settings, and its column and parameter definitions. The two collections are raw Sets
 * initialised empty, so callers get Object elements back and must cast them.
 */
package com.ixvavex.report.mapping;

import java.util.HashSet;
import java.util.Set;

/**
 * 数据项（表 TM_REPORT_QUERYINFO）
 */
public class TmReportQueryinfo {
	private Integer id;
	private String code;
	private String name;
	private Integer type;
	private Integer subType;
	private String qrySql;
	private String referenecCode;
	/**
	 * Boxed here but a plain int in QueryStructureBean, so passing a null from here into that
	 * structure's setter would fail on unboxing.
	 */
	private Integer enableColAggregate;
	private Integer enableRowAggregate;
	/**
	 * The aggregate types stay boxed in QueryStructureBean too, so a null passes through
	 * unchanged.
	 */
	private Integer colAggregateType;
	private Integer rowAggregateType;
	/**
	 * A raw Set, unlike the generic sets in TmReportLayout; adding any type compiles, so type
	 * safety rests on the callers.
	 */
	private Set tmReportQueryinfoItems = new HashSet();
	private Set tmReportQueryinfoParemeters = new HashSet();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getSubType() {
		return subType;
	}

	public void setSubType(Integer subType) {
		this.subType = subType;
	}

	public String getQrySql() {
		return qrySql;
	}

	public void setQrySql(String qrySql) {
		this.qrySql = qrySql;
	}

	public String getReferenecCode() {
		return referenecCode;
	}

	public void setReferenecCode(String referenecCode) {
		this.referenecCode = referenecCode;
	}

	public Integer getEnableColAggregate() {
		return enableColAggregate;
	}

	public void setEnableColAggregate(Integer enableColAggregate) {
		this.enableColAggregate = enableColAggregate;
	}

	public Integer getEnableRowAggregate() {
		return enableRowAggregate;
	}

	public void setEnableRowAggregate(Integer enableRowAggregate) {
		this.enableRowAggregate = enableRowAggregate;
	}

	public Integer getColAggregateType() {
		return colAggregateType;
	}

	public void setColAggregateType(Integer colAggregateType) {
		this.colAggregateType = colAggregateType;
	}

	public Integer getRowAggregateType() {
		return rowAggregateType;
	}

	public void setRowAggregateType(Integer rowAggregateType) {
		this.rowAggregateType = rowAggregateType;
	}

	public Set getTmReportQueryinfoItems() {
		return tmReportQueryinfoItems;
	}

	public void setTmReportQueryinfoItems(Set tmReportQueryinfoItems) {
		this.tmReportQueryinfoItems = tmReportQueryinfoItems;
	}

	public Set getTmReportQueryinfoParemeters() {
		return tmReportQueryinfoParemeters;
	}

	public void setTmReportQueryinfoParemeters(Set tmReportQueryinfoParemeters) {
		this.tmReportQueryinfoParemeters = tmReportQueryinfoParemeters;
	}
}
