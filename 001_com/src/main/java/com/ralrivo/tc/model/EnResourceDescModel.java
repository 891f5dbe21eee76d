/*
 * Plain holder for a resource description row. It has an int row key, a machine ID, descriptive
 * strings for data, OS, server, browser, adapter, CPU and manager proxy, and an int enId. It uses
 * the same string fields as RequestResourceModel but different keys. There is no logic beyond
 * getters and setters.
 */
package com.ralrivo.tc.model;

public class EnResourceDescModel {
	/**
	 * Row key of this description; as an int field it reads 0 until set.
	 */
	private int rgDescId;
	private int machId;
	private String descName;
	private String dataName;
	private String osName;
	private String server;
	private String browser;
	private String adapter;
	private String cpu;
	private String managerProxy;
	/**
	 * Int reference read and written only through its accessors; 0 until set.
	 */
	private int enId;
	public int getRgDescId() {
		return rgDescId;
	}
	public void setRgDescId(int rgDescId) {
		this.rgDescId = rgDescId;
	}
	public int getMachId() {
		return machId;
	}
	public void setMachId(int machId) {
		this.machId = machId;
	}
	public String getDescName() {
		return descName;
	}
	public void setDescName(String descName) {
		this.descName = descName;
	}
	public String getDataName() {
		return dataName;
	}
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
	public String getOsName() {
		return osName;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getBrowser() {
		return browser;
	}
	public void setBrowser(String browser) {
		this.browser = browser;
	}
	public String getAdapter() {
		return adapter;
	}
	public void setAdapter(String adapter) {
		this.adapter = adapter;
	}
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	public String getManagerProxy() {
		return managerProxy;
	}
	public void setManagerProxy(String managerProxy) {
		this.managerProxy = managerProxy;
	}
	public int getEnId() {
		return enId;
	}
	public void setEnId(int enId) {
		this.enId = enId;
	}
}
