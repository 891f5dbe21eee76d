/*
 * Holds one software patch record: an int patch id, an int software id, and text fields for
 * install date, marks, levels, main version, revisor, publish data and version string. Each getter
 * and setter passes its value straight through with no checks or conversion.
 */
package com.ralrivo.tc.model;

public class SoftPatchModel {
	/**
	 * Ints default to 0 and strings to null until set, so an unset id reads the same as an id of
	 * 0.
	 */
	private int patchId;
	/**
	 * Kept as text; no date parsing or format check happens in this class.
	 */
	private String installDate;
	private String patchMark;
	private String patchCreatedLevel;
	private String patchLevel;
	private String mainVersion;
	private String patchRevisor;
	private String patchPublish;
	private String patchVersionStr;
	/**
	 * Uses the same field name as SoftWareModel's id; nothing here checks that the value matches
	 * any such record.
	 */
	private int softId;
	public int getPatchId() {
		return patchId;
	}
	/**
	 * Setters accept any value, including null strings and negative or zero ids.
	 */
	public void setPatchId(int patchId) {
		this.patchId = patchId;
	}
	public String getInstallDate() {
		return installDate;
	}
	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}
	public String getPatchMark() {
		return patchMark;
	}
	public void setPatchMark(String patchMark) {
		this.patchMark = patchMark;
	}
	public String getPatchCreatedLevel() {
		return patchCreatedLevel;
	}
	public void setPatchCreatedLevel(String patchCreatedLevel) {
		this.patchCreatedLevel = patchCreatedLevel;
	}
	public String getPatchLevel() {
		return patchLevel;
	}
	public void setPatchLevel(String patchLevel) {
		this.patchLevel = patchLevel;
	}
	public String getMainVersion() {
		return mainVersion;
	}
	public void setMainVersion(String mainVersion) {
		this.mainVersion = mainVersion;
	}
	public String getPatchRevisor() {
		return patchRevisor;
	}
	public void setPatchRevisor(String patchRevisor) {
		this.patchRevisor = patchRevisor;
	}
	public String getPatchPublish() {
		return patchPublish;
	}
	public void setPatchPublish(String patchPublish) {
		this.patchPublish = patchPublish;
	}
	public String getPatchVersionStr() {
		return patchVersionStr;
	}
	public void setPatchVersionStr(String patchVersionStr) {
		this.patchVersionStr = patchVersionStr;
	}
	public int getSoftId() {
		return softId;
	}
	public void setSoftId(int softId) {
		this.softId = softId;
	}
	

}
