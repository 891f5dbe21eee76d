/*
 * Plain bean describing one test environment: name, description and summary, plus machine,
 * operating system, CPU, browser, adapter, server, manager proxy and data name.
 * RequestEnvironmentModel extends it, so every field here also belongs to each environment
 * request.
 */
package com.ralrivo.tc.model;

/**
 * 测试环境。
 */
public class TestEnvironmentModel {

	/**
	 * The only numeric field; all the others are free Strings with no parsing or lookup here.
	 */
	private int enId;
	private String enName;
	private String enDesc;
	private String enSummary;
	/**
	 * A String, not a number like enId, so no id format is checked.
	 */
	private String machId;
	private String osName;
	private String cpu;
	private String browser;
	private String adapter;
	private String server;
	private String managerProxy;
	private String dataName;

	public TestEnvironmentModel() {
	}

	public int getEnId() {
		return enId;
	}

	public void setEnId(int enId) {
		this.enId = enId;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getEnDesc() {
		return enDesc;
	}

	public void setEnDesc(String enDesc) {
		this.enDesc = enDesc;
	}

	public String getEnSummary() {
		return enSummary;
	}

	public void setEnSummary(String enSummary) {
		this.enSummary = enSummary;
	}

	public String getMachId() {
		return machId;
	}

	public void setMachId(String machId) {
		this.machId = machId;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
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

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getManagerProxy() {
		return managerProxy;
	}

	public void setManagerProxy(String managerProxy) {
		this.managerProxy = managerProxy;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

}
