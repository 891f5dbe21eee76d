/*
 * Persistence mapping for one declared parameter of a data item: its code, source type, data type,
 * order, default value and required flag. Every field except id and sequence is stored as text.
 */
package com.ixvavex.report.mapping;

/**
 * 数据项的参数定义（表 TM_REPORT_QUERYINFO_PAREMETER）
 */
public class TmReportQueryinfoParemeter {
	private Integer id;
	private String code;
	private String dataSourceType;
	private String dataType;
	private Integer sequence;
	/**
	 * Kept as text whatever dataType says; no conversion happens here.
	 */
	private String defaultValue;
	/**
	 * The required flag is a String, matching VariableBean.isRequired, rather than a boolean.
	 */
	private String required;
	/**
	 * Back reference to the data item that holds this parameter in its raw parameter set.
	 */
	private TmReportQueryinfo tmReportQueryinfo;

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

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public TmReportQueryinfo getTmReportQueryinfo() {
		return tmReportQueryinfo;
	}

	public void setTmReportQueryinfo(TmReportQueryinfo tmReportQueryinfo) {
		this.tmReportQueryinfo = tmReportQueryinfo;
	}
}
