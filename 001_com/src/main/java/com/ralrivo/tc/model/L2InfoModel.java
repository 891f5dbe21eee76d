/*
 * Holds layer-2 interface details for one hardware item: an ID, hardware address, return mark,
 * MTU, speed and owning hardware ID. MTU and speed stay strings, so callers must parse them to do
 * arithmetic.
 */
package com.ralrivo.tc.model;

public class L2InfoModel {

	/**
	 * 2层信息ID
	 */
	private int l2Id;
	/**
	 * 硬件接口地址
	 */
	private String hardwareAddr;
	/**
	 * 返回标识
	 */
	private String returnTach;
	/**
	 * MTU最大传输单元
	 */
	private String MTU;
	/**
	 * 传输速率
	 */
	private String speed;
	/**
	 * 所属硬件ID
	 */
	private int hardId;
	public int getL2Id() {
		return l2Id;
	}
	public void setL2Id(int l2Id) {
		this.l2Id = l2Id;
	}
	public String getHardwareAddr() {
		return hardwareAddr;
	}
	public void setHardwareAddr(String hardwareAddr) {
		this.hardwareAddr = hardwareAddr;
	}
	public String getReturnTach() {
		return returnTach;
	}
	public void setReturnTach(String returnTach) {
		this.returnTach = returnTach;
	}
	public String getMTU() {
		return MTU;
	}
	/**
	 * Assigns without "this." because the parameter is named mTU and does not shadow the MTU
	 * field.
	 */
	public void setMTU(String mTU) {
		MTU = mTU;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public int getHardId() {
		return hardId;
	}
	public void setHardId(int hardId) {
		this.hardId = hardId;
	}
	
	
}
