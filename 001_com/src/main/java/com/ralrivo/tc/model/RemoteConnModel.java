/*
 * Describes one remote-connection mode for a server: its ID, mode name, address string and the
 * owning server's ID. The class is only fields with getters and setters. The address is never
 * parsed.
 */
package com.ralrivo.tc.model;

public class RemoteConnModel {
	
	/**
	 * 连接模式ID
	 */
	private int connId;
	/**
	 * 连接模式
	 */
	private String connMode;
	/**
	 * 连接地址
	 */
	private String urlAddr;
	/**
	 * 所属服务器ID
	 */
	private int machId;
	public int getConnId() {
		return connId;
	}
	public void setConnId(int connId) {
		this.connId = connId;
	}
	public String getConnMode() {
		return connMode;
	}
	public void setConnMode(String connMode) {
		this.connMode = connMode;
	}
	public String getUrlAddr() {
		return urlAddr;
	}
	public void setUrlAddr(String urlAddr) {
		this.urlAddr = urlAddr;
	}
	public int getMachId() {
		return machId;
	}
	public void setMachId(int machId) {
		this.machId = machId;
	}
	
	
}
