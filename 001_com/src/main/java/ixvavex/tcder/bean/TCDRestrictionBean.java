/*
 * Mutable holder for one checkpoint constraint of a component script. Its fields form two parallel
 * groups, con_* for the condition and res_* for the result. Each group has a name, an Integer
 * command, a value, and a timeId string for both the name and the value. hasCondition, from and
 * res_desc complete the record. The bean does not tie hasCondition to whether the con_* fields are
 * filled.
 */
package ixvavex.tcder.bean;

/** 组件脚本的检测点约束 (tc_constraints_rule) */
public class TCDRestrictionBean {
	private String from;
	/**
	 * The boolean getter is named isHasCondition, the bean-property form for a boolean called
	 * hasCondition.
	 */
	private boolean hasCondition;
	private String con_name;
	/**
	 * This is an Integer, not an int, so null can stand for "not set"; unboxing a null into an int
	 * throws NullPointerException.
	 */
	private Integer con_command;
	private String con_name_timeId;
	private String con_value;
	private String con_value_timeId;
	private String res_desc;
	private String res_name;
	/**
	 * Nullable for the same reason as con_command.
	 */
	private Integer res_command;
	private String res_name_timeId;
	private String res_value;
	private String res_value_timeId;

	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public boolean isHasCondition() { return hasCondition; }
	public void setHasCondition(boolean hasCondition) { this.hasCondition = hasCondition; }
	public String getCon_name() { return con_name; }
	public void setCon_name(String con_name) { this.con_name = con_name; }
	public Integer getCon_command() { return con_command; }
	public void setCon_command(Integer con_command) { this.con_command = con_command; }
	public String getCon_name_timeId() { return con_name_timeId; }
	public void setCon_name_timeId(String con_name_timeId) { this.con_name_timeId = con_name_timeId; }
	public String getCon_value() { return con_value; }
	public void setCon_value(String con_value) { this.con_value = con_value; }
	public String getCon_value_timeId() { return con_value_timeId; }
	public void setCon_value_timeId(String con_value_timeId) { this.con_value_timeId = con_value_timeId; }
	public String getRes_desc() { return res_desc; }
	public void setRes_desc(String res_desc) { this.res_desc = res_desc; }
	public String getRes_name() { return res_name; }
	public void setRes_name(String res_name) { this.res_name = res_name; }
	public Integer getRes_command() { return res_command; }
	public void setRes_command(Integer res_command) { this.res_command = res_command; }
	public String getRes_name_timeId() { return res_name_timeId; }
	public void setRes_name_timeId(String res_name_timeId) { this.res_name_timeId = res_name_timeId; }
	public String getRes_value() { return res_value; }
	public void setRes_value(String res_value) { this.res_value = res_value; }
	public String getRes_value_timeId() { return res_value_timeId; }
	public void setRes_value_timeId(String res_value_timeId) { this.res_value_timeId = res_value_timeId; }
}
