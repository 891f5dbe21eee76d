/*
 * Holds one set of network address details for a hardware item. It covers IPv4 and IPv6 strings,
 * the IPv6 type, a layer-2 address, a network address and a mask, plus an int hardId. All values
 * are kept as raw strings with plain accessors; nothing is parsed or validated.
 */
package com.ralrivo.tc.model;

public class IpInfoModel {

	/**
	 * Row key of this address record; 0 until set.
	 */
	private int ipID;
	/**
	 * The IPv4 and IPv6 strings are independent, and either may be null or empty.
	 */
	private String ipv4Addr;
	private String ipv6Addr;
	/**
	 * IPv6的地址类型
	 */
	private String ipv6Type;
	/**
	 * 2层接口地址
	 */
	private String l2InterfaceAddr;
	/**
	 * 网络地址
	 */
	private String netAddr;
	/**
	 * 子网掩码
	 */
	private String subnetAddr;
	
	/**
	 * Int reference used only through getHardId and setHardId; 0 until set.
	 */
	private int hardId;
	public int getHardId() {
		return hardId;
	}

	public void setHardId(int hardId) {
		this.hardId = hardId;
	}

	public int getIpID() {
		return ipID;
	}

	public void setIpID(int ipID) {
		this.ipID = ipID;
	}

	public String getIpv4Addr() {
		return ipv4Addr;
	}

	public void setIpv4Addr(String ipv4Addr) {
		this.ipv4Addr = ipv4Addr;
	}

	public String getIpv6Addr() {
		return ipv6Addr;
	}

	public void setIpv6Addr(String ipv6Addr) {
		this.ipv6Addr = ipv6Addr;
	}

	public String getIpv6Type() {
		return ipv6Type;
	}

	public void setIpv6Type(String ipv6Type) {
		this.ipv6Type = ipv6Type;
	}

	public String getL2InterfaceAddr() {
		return l2InterfaceAddr;
	}

	public void setL2InterfaceAddr(String l2InterfaceAddr) {
		this.l2InterfaceAddr = l2InterfaceAddr;
	}

	public String getNetAddr() {
		return netAddr;
	}

	public void setNetAddr(String netAddr) {
		this.netAddr = netAddr;
	}

	public String getSubnetAddr() {
		return subnetAddr;
	}

	public void setSubnetAddr(String subnetAddr) {
		this.subnetAddr = subnetAddr;
	}

}
