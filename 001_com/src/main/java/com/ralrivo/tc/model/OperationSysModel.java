/*
 * Describes one operating system installed on a server. It covers type, host and domain names,
 * distribution, kernel architecture, version and width, language, vendor, time zone, build and OS
 * levels, and version parts. The machId int ties it to its server. The class is pure state: each
 * field is reachable only through its own getter and setter, with no derived values.
 */
package com.ralrivo.tc.model;

public class OperationSysModel {

	/**
	 * 操作系统ID
	 */
	private int osId;
	/**
	 * 操作系统类型
	 */
	private String osType;
	/**
	 * 主机名
	 */
	private String hostName;
	/**
	 * 发行版
	 */
	private String dispatch;
	/**
	 * 域名
	 */
	private String domainName;
	/**
	 * 核心架构
	 */
	private String coreFrame;
	/**
	 * 核心版本号
	 */
	private String coreVersion;
	/**
	 * 核心位宽
	 */
	private String coreWidth;
	/**
	 * 语言类型
	 */
	private String language;
	/**
	 * 操作系统生产商
	 */
	private String osManufacturer;
	/**
	 * 时区
	 */
	private String timeZone;
	/**
	 * 系统类型
	 */
	private String types;
	/**
	 * 操作系统构建级别
	 */
	private String osCreatedLevel;
	/**
	 * 操作系统级别
	 */
	private String oslevel;
	/**
	 * 操作系统主版本号
	 */
	private String osMainVersion;
	/**
	 * 操作系统修订号
	 */
	private String OSRevisor;
	/**
	 * 操作系统出版级
	 */
	private String publish;
	/**
	 * 操作系统版本
	 */
	private String versionStr;
	/**
	 * 所属服务器id
	 */
	private int machId;
	public int getOsId() {
		return osId;
	}
	public void setOsId(int osId) {
		this.osId = osId;
	}
	public String getOsType() {
		return osType;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getDispatch() {
		return dispatch;
	}
	public void setDispatch(String dispatch) {
		this.dispatch = dispatch;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public String getCoreFrame() {
		return coreFrame;
	}
	public void setCoreFrame(String coreFrame) {
		this.coreFrame = coreFrame;
	}
	public String getCoreVersion() {
		return coreVersion;
	}
	public void setCoreVersion(String coreVersion) {
		this.coreVersion = coreVersion;
	}
	public String getCoreWidth() {
		return coreWidth;
	}
	public void setCoreWidth(String coreWidth) {
		this.coreWidth = coreWidth;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getOsManufacturer() {
		return osManufacturer;
	}
	public void setOsManufacturer(String osManufacturer) {
		this.osManufacturer = osManufacturer;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getTypes() {
		return types;
	}
	/**
	 * The parameter is named type but writes the types field, so both getTypes and this setter act
	 * on types.
	 */
	public void setTypes(String type) {
		this.types = type;
	}
	public String getOsCreatedLevel() {
		return osCreatedLevel;
	}
	public void setOsCreatedLevel(String osCreatedLevel) {
		this.osCreatedLevel = osCreatedLevel;
	}
	public String getOslevel() {
		return oslevel;
	}
	public void setOslevel(String oslevel) {
		this.oslevel = oslevel;
	}
	public String getOsMainVersion() {
		return osMainVersion;
	}
	public void setOsMainVersion(String osMainVersion) {
		this.osMainVersion = osMainVersion;
	}
	public String getOSRevisor() {
		return OSRevisor;
	}
	/**
	 * Assigns without "this." because the parameter oSRevisor differs in case from the OSRevisor
	 * field.
	 */
	public void setOSRevisor(String oSRevisor) {
		OSRevisor = oSRevisor;
	}
	public String getPublish() {
		return publish;
	}
	public void setPublish(String publish) {
		this.publish = publish;
	}
	public String getVersionStr() {
		return versionStr;
	}
	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}
	/**
	 * Returns 0 when no server ID has been set.
	 */
	public int getMachId() {
		return machId;
	}
	public void setMachId(int machId) {
		this.machId = machId;
	}
	
	
}
