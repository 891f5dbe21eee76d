/*
 * Plain bean for one resource group with its name, description, team, validity window and expiry
 * flag; the accessors only store and return fields.
 */
package com.ralrivo.tc.model;

/**
 * 资源分组（tc_resource_group 的一行）。
 */
public class ResourceGroupModel {

	private int rgId;
	private String rgName;
	private String rgDesc;
	/**
	 * Integer, so a group not tied to a team can hold null.
	 */
	private Integer teamId;
	private String startDate;
	private String deadLine;
	/**
	 * Stored as a String flag, not computed from deadLine; nothing here keeps the two consistent.
	 */
	private String isExpired;

	public ResourceGroupModel() {
	}

	public int getRgId() {
		return rgId;
	}

	public void setRgId(int rgId) {
		this.rgId = rgId;
	}

	public String getRgName() {
		return rgName;
	}

	public void setRgName(String rgName) {
		this.rgName = rgName;
	}

	public String getRgDesc() {
		return rgDesc;
	}

	public void setRgDesc(String rgDesc) {
		this.rgDesc = rgDesc;
	}

	public Integer getTeamId() {
		return teamId;
	}

	public void setTeamId(Integer teamId) {
		this.teamId = teamId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(String isExpired) {
		this.isExpired = isExpired;
	}

}
