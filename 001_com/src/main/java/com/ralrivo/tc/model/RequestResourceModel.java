/*
 * Plain holder for a resource request row. It has descriptive strings for data, OS, server,
 * browser, adapter, CPU and manager proxy, plus int keys. Its string fields match
 * EnResourceDescModel, but it is keyed by reqEnId and linked through reqId. There is no logic
 * beyond accessors.
 */
package com.ralrivo.tc.model;

public class RequestResourceModel {
	/**
	 * Row key of this request entry; 0 until set.
	 */
	private int reqEnId;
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
	 * Int link read and written only through getReqId and setReqId; 0 until set.
	 */
	private int reqId;
	public int getReqEnId() {
		return reqEnId;
	}
	public void setReqEnId(int reqEnId) {
		this.reqEnId = reqEnId;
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
	public int getReqId() {
		return reqId;
	}
	public void setReqId(int reqId) {
		this.reqId = reqId;
	}
}
