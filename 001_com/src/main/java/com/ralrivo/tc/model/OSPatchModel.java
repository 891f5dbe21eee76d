/*
 * Records one operating-system patch: install date, mark, build and patch levels, version parts
 * and the int ID of the OS it belongs to. All values pass through unchanged via plain getters and
 * setters. The install date and version parts are strings, so no date or number handling happens
 * here.
 */
package com.ralrivo.tc.model;

public class OSPatchModel {

	/** 
	 * 操作系统补丁ID
	 */
	private int osPatchId;
	/**
	 * 安装日期
	 */
	private String installDate;
	/**
	 * 补丁标签
	 */
	private String osPatchMark;
	
	/**
	 * 构件级别
	 */
	private String buildingLevel;
	/**
	 * 补丁级别
	 */
	private String osPatchLevel;
	/**
	 * 补丁主版本号
	 */
	private String patchMainVersion;
	/**
	 * 补丁修订版本
	 */
	private String patchRevisor;
	/**
	 * 补丁发布版本
	 */
	private String patchPublish;
	/**
	 * 补丁版本
	 */
	private String versionStr;
	/**
	 * 所属操作系统
	 */
	private int OSId;
	public int getOsPatchId() {
		return osPatchId;
	}
	public void setOsPatchId(int osPatchId) {
		this.osPatchId = osPatchId;
	}
	public String getInstallDate() {
		return installDate;
	}
	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}
	public String getOsPatchMark() {
		return osPatchMark;
	}
	public void setOsPatchMark(String osPatchMark) {
		this.osPatchMark = osPatchMark;
	}
	public String getBuildingLevel() {
		return buildingLevel;
	}
	public void setBuildingLevel(String buildingLevel) {
		this.buildingLevel = buildingLevel;
	}
	public String getOsPatchLevel() {
		return osPatchLevel;
	}
	public void setOsPatchLevel(String osPatchLevel) {
		this.osPatchLevel = osPatchLevel;
	}
	public String getPatchMainVersion() {
		return patchMainVersion;
	}
	public void setPatchMainVersion(String patchMainVersion) {
		this.patchMainVersion = patchMainVersion;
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
	public String getVersionStr() {
		return versionStr;
	}
	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}
	public int getOSId() {
		return OSId;
	}
	/**
	 * Assigns without "this." because the parameter oSId differs in case from the OSId field.
	 */
	public void setOSId(int oSId) {
		OSId = oSId;
	}
	
	
}
