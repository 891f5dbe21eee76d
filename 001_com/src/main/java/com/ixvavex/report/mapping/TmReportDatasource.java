/*
 * Persistence mapping for one of a template's data sources; it links back to its owning template,
 * which keeps these in its tmReportDatasources set.
 */
package com.ixvavex.report.mapping;

/**
 * 模板的数据源（表 TM_REPORT_DATASOURCE）
 */
public class TmReportDatasource {
	private Integer id;
	private String name;
	private TmReportTemplate tmReportTemplate;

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

	public TmReportTemplate getTmReportTemplate() {
		return tmReportTemplate;
	}

	public void setTmReportTemplate(TmReportTemplate tmReportTemplate) {
		this.tmReportTemplate = tmReportTemplate;
	}
}
