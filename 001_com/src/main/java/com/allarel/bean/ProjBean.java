/*
 * Carries one project's display data through plain accessors. The status and view_state fields are
 * passed through unchanged, and enabled defaults to false.
 */
package com.allarel.bean;

/** 项目 (project_table) 的显示信息 */
public class ProjBean {
	/**
	 * Unlike the int fields, which default to 0, id is an Integer and stays null until it is set.
	 */
	private Integer id;
	private String name;
	private String description;
	private boolean enabled;
	private int status;
	private int view_state;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getView_state() { return view_state; }
	public void setView_state(int view_state) { this.view_state = view_state; }
}
