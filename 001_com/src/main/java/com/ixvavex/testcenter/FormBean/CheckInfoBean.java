/*
 * Holds one field check rule. Ids, the target, condition and check fields, the length and the
 * read-only flag are ints that default to 0. The conditions, check mode, value type and check
 * value are Strings that stay null until set. There is no validation in the class.
 */
package com.ixvavex.testcenter.FormBean;

public class CheckInfoBean {
	
	private int consId;
	private int comsId;
	/**
	 * Fields are referenced by int id, not by name.
	 */
	private int targetField;
	private int conditionField;
	private String conditions;
	private int checkField;
	private String checkMode;
	private String valueType;
	private String checkValue;
	/**
	 * An int that defaults to 0 when it is never set, so 0 cannot be told apart from unset.
	 */
	private int valueLength;
	/**
	 * An int rather than a boolean, and the getIsReadOnly accessor makes the bean property
	 * isReadOnly.
	 */
	private int isReadOnly;
	
	public String getValueType() {
		return valueType;
	}
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	public int getConsId() {
		return consId;
	}
	public void setConsId(int consId) {
		this.consId = consId;
	}
	public int getComsId() {
		return comsId;
	}
	public void setComsId(int comsId) {
		this.comsId = comsId;
	}
	public int getTargetField() {
		return targetField;
	}
	public void setTargetField(int targetField) {
		this.targetField = targetField;
	}
	public int getConditionField() {
		return conditionField;
	}
	public void setConditionField(int conditionField) {
		this.conditionField = conditionField;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public int getCheckField() {
		return checkField;
	}
	public void setCheckField(int checkField) {
		this.checkField = checkField;
	}
	public String getCheckMode() {
		return checkMode;
	}
	public void setCheckMode(String checkMode) {
		this.checkMode = checkMode;
	}
	public String getCheckValue() {
		return checkValue;
	}
	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}
	public int getValueLength() {
		return valueLength;
	}
	public void setValueLength(int valueLength) {
		this.valueLength = valueLength;
	}
	public int getIsReadOnly() {
		return isReadOnly;
	}
	public void setIsReadOnly(int isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
}
