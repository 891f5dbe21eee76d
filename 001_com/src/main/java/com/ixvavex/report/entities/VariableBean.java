/*
 * Describes one ${name} variable of a data item's statement. ReportUtil creates these from the
 * statement, fills their values from request parameters, binds them into SQL and writes them into
 * reference strings.
 */
package com.ixvavex.report.entities;

/**
 * 数据项语句中的参数 ${名称}：值、取值来源类型、数据类型、是否必填、顺序；allowEdit 为 "N" 时值由模板引用固定
 */
public class VariableBean implements Comparable<VariableBean> {
	private Integer id;
	private String name;
	private String value;
	private String type;
	private String dataType;
	private String isRequired;
	private Integer sequence;
	private String allowEdit;

	/** 按 sequence 排序，未设顺序的排在最后 */
	public int compareTo(VariableBean o) {
		// A null sequence is mapped to Integer.MAX_VALUE so that it sorts last; two null sequences
		// compare equal, as do a null and an explicit MAX_VALUE.
		int a = sequence == null ? Integer.MAX_VALUE : sequence.intValue();
		int b = o.sequence == null ? Integer.MAX_VALUE : o.sequence.intValue();
		// Compares the two values directly rather than subtracting them, since subtraction could
		// overflow; for example, 1 against MAX_VALUE gives -1.
		return a < b ? -1 : (a == b ? 0 : 1);
	}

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getAllowEdit() {
		return allowEdit;
	}

	public void setAllowEdit(String allowEdit) {
		this.allowEdit = allowEdit;
	}
}
