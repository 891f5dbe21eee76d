/*
 * Persistence mapping for a report template: its name, the src string, status and ownership
 * numbers, its creation record, and the layouts and data sources it owns. Both collections start
 * as empty HashSets whose elements hold a back reference to this template, so adding an element
 * means setting both sides. No field is validated, and every boxed number may be null.
 */
package com.ixvavex.report.mapping;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 报表模板（表 TM_REPORT_TEMPLATE）；strDate、recordCreatorName、startSearchDate、endSearchDate 不持久化
 */
public class TmReportTemplate {
	private Integer id;
	private String name;
	private String src;
	private Integer scurityPolicy;
	private Integer isactive;
	private Integer projectId;
	private Integer recordCreator;
	/**
	 * java.util.Date is mutable and the getter returns the stored instance, so a caller that
	 * changes it alters this template.
	 */
	private Date recordDate;
	/**
	 * The text form of a date, held alongside recordDate; nothing here keeps the two in step.
	 */
	private String strDate;
	private String recordCreatorName;
	/**
	 * The start and end of the search range are set independently; nothing here checks that the
	 * start comes before the end.
	 */
	private Date startSearchDate;
	private Date endSearchDate;
	/**
	 * An identity-based set, since TmReportLayout does not override equals or hashCode.
	 */
	private Set<TmReportLayout> tmReportLayouts = new HashSet<TmReportLayout>();
	private Set<TmReportDatasource> tmReportDatasources = new HashSet<TmReportDatasource>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public Integer getScurityPolicy() {
		return scurityPolicy;
	}

	public void setScurityPolicy(Integer scurityPolicy) {
		this.scurityPolicy = scurityPolicy;
	}

	public Integer getIsactive() {
		return isactive;
	}

	public void setIsactive(Integer isactive) {
		this.isactive = isactive;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getRecordCreator() {
		return recordCreator;
	}

	public void setRecordCreator(Integer recordCreator) {
		this.recordCreator = recordCreator;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	public String getRecordCreatorName() {
		return recordCreatorName;
	}

	public void setRecordCreatorName(String recordCreatorName) {
		this.recordCreatorName = recordCreatorName;
	}

	public Date getStartSearchDate() {
		return startSearchDate;
	}

	public void setStartSearchDate(Date startSearchDate) {
		this.startSearchDate = startSearchDate;
	}

	public Date getEndSearchDate() {
		return endSearchDate;
	}

	public void setEndSearchDate(Date endSearchDate) {
		this.endSearchDate = endSearchDate;
	}

	public Set<TmReportLayout> getTmReportLayouts() {
		return tmReportLayouts;
	}

	public void setTmReportLayouts(Set<TmReportLayout> tmReportLayouts) {
		this.tmReportLayouts = tmReportLayouts;
	}

	public Set<TmReportDatasource> getTmReportDatasources() {
		return tmReportDatasources;
	}

	public void setTmReportDatasources(Set<TmReportDatasource> tmReportDatasources) {
		this.tmReportDatasources = tmReportDatasources;
	}
}
