package com.hibernate.mapping;

import java.io.Serializable;

/**
 * One entry of a pick list (tx_pklistmemo): list name, index and value, the text shown, and the
 * project it belongs to (-1 for all projects).
 */
public class Tx_pklistmemo implements Serializable {

	// Fields

	private int pkid;
	private String plname;
	private int index;
	private int value;
	private String desc;
	private String display;
	private Integer projectId;

	// Constructors

	/** default constructor */
	public Tx_pklistmemo() {
	}

	// Property accessors

	public int getPkid() {
		return this.pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public String getPlname() {
		return this.plname;
	}

	public void setPlname(String plname) {
		this.plname = plname;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDisplay() {
		return this.display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Integer getProjectId() {
		return this.projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

}
