/*
 * Plain holder for one custom field definition, exposed through getter/setter pairs that keep the
 * underscore column names.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * One custom bug field definition (a custom_field_table row, Mantis layout): name, type, value
 * rules, access levels and the pages it is shown on or required in (the int flags are 0/1).
 */
public class Fields {
	/**
	 * An int, so 0 until a value is set; nothing in this class assigns it.
	 */
	private int id;
	/**
	 * length_min and length_max are stored as given; no setter checks that min stays below max or
	 * that either is non-negative.
	 */
	private int length_min;
	private int length_max;
	private int role;
	private int visible_type;
	/**
	 * The read and read-write access levels are independent ints; the bean enforces no ordering
	 * between them.
	 */
	private int access_level_r;
	private int access_level_rw;
	private int advanced;
	/**
	 * The require_* and display_* flags for report, update, resolved and closed are separate
	 * fields; setting a require flag leaves the matching display flag untouched.
	 */
	private int require_report;
	private int require_update;
	private int require_resolved;
	private int require_closed;
	private int display_report;
	private int display_update;
	private int display_resolved;
	private int display_closed;
	/**
	 * String fields stay null until set, unlike the session beans whose fields start as "".
	 */
	private String name;
	private String type;
	/**
	 * possible_values, default_value and validator_regexp are kept as raw text; nothing here
	 * splits the values or compiles the pattern.
	 */
	private String possible_values;
	private String default_value;
	private String validator_regexp;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getLength_min() { return length_min; }
	public void setLength_min(int length_min) { this.length_min = length_min; }
	public int getLength_max() { return length_max; }
	public void setLength_max(int length_max) { this.length_max = length_max; }
	public int getRole() { return role; }
	public void setRole(int role) { this.role = role; }
	public int getVisible_type() { return visible_type; }
	public void setVisible_type(int visible_type) { this.visible_type = visible_type; }
	public int getAccess_level_r() { return access_level_r; }
	public void setAccess_level_r(int access_level_r) { this.access_level_r = access_level_r; }
	public int getAccess_level_rw() { return access_level_rw; }
	public void setAccess_level_rw(int access_level_rw) { this.access_level_rw = access_level_rw; }
	public int getAdvanced() { return advanced; }
	public void setAdvanced(int advanced) { this.advanced = advanced; }
	public int getRequire_report() { return require_report; }
	public void setRequire_report(int require_report) { this.require_report = require_report; }
	public int getRequire_update() { return require_update; }
	public void setRequire_update(int require_update) { this.require_update = require_update; }
	public int getRequire_resolved() { return require_resolved; }
	public void setRequire_resolved(int require_resolved) { this.require_resolved = require_resolved; }
	public int getRequire_closed() { return require_closed; }
	public void setRequire_closed(int require_closed) { this.require_closed = require_closed; }
	public int getDisplay_report() { return display_report; }
	public void setDisplay_report(int display_report) { this.display_report = display_report; }
	public int getDisplay_update() { return display_update; }
	public void setDisplay_update(int display_update) { this.display_update = display_update; }
	public int getDisplay_resolved() { return display_resolved; }
	public void setDisplay_resolved(int display_resolved) { this.display_resolved = display_resolved; }
	public int getDisplay_closed() { return display_closed; }
	public void setDisplay_closed(int display_closed) { this.display_closed = display_closed; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getPossible_values() { return possible_values; }
	public void setPossible_values(String possible_values) { this.possible_values = possible_values; }
	public String getDefault_value() { return default_value; }
	public void setDefault_value(String default_value) { this.default_value = default_value; }
	public String getValidator_regexp() { return validator_regexp; }
	public void setValidator_regexp(String validator_regexp) { this.validator_regexp = validator_regexp; }
}
