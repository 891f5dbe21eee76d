/*
 * Plain data holder for one component constraint rule, with a getter and setter per field and no
 * logic. Most fields are Integer or String and read null until set. comsId is a primitive int, so
 * it reads 0 when never set.
 */
package com.ralrivo.tc.model;

/**
 * 组件约束规则（tc_constraints_rule 的一行）：目标字段、检查字段与值、条件字段与值。
 */
public class ConstraintsModel {

	/**
	 * Null until set, unlike comsId.
	 */
	private Integer consId;
	private int comsId;
	private String filedName;
	private String checkField;
	private String check_value;
	private String conditionField;
	private String con_Value;
	/**
	 * This and res_value_index are Integer, so an unset index reads as null and stays distinct
	 * from index 0.
	 */
	private Integer con_value_index;
	private Integer res_value_index;
	private String targetField;
	/**
	 * Kept as an Integer rather than a boolean, so it can be null as well as any number.
	 */
	private Integer hasCondition;

	public ConstraintsModel() {
	}

	public Integer getConsId() {
		return consId;
	}

	public void setConsId(Integer consId) {
		this.consId = consId;
	}

	public int getComsId() {
		return comsId;
	}

	public void setComsId(int comsId) {
		this.comsId = comsId;
	}

	public String getFiledName() {
		return filedName;
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

	public String getCheckField() {
		return checkField;
	}

	public void setCheckField(String checkField) {
		this.checkField = checkField;
	}

	public String getCheck_value() {
		return check_value;
	}

	public void setCheck_value(String check_value) {
		this.check_value = check_value;
	}

	public String getConditionField() {
		return conditionField;
	}

	public void setConditionField(String conditionField) {
		this.conditionField = conditionField;
	}

	public String getCon_Value() {
		return con_Value;
	}

	public void setCon_Value(String con_Value) {
		this.con_Value = con_Value;
	}

	public Integer getCon_value_index() {
		return con_value_index;
	}

	public void setCon_value_index(Integer con_value_index) {
		this.con_value_index = con_value_index;
	}

	public Integer getRes_value_index() {
		return res_value_index;
	}

	public void setRes_value_index(Integer res_value_index) {
		this.res_value_index = res_value_index;
	}

	public String getTargetField() {
		return targetField;
	}

	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}

	public Integer getHasCondition() {
		return hasCondition;
	}

	public void setHasCondition(Integer hasCondition) {
		this.hasCondition = hasCondition;
	}

}
