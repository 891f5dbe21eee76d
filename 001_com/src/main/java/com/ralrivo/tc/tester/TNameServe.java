/*
 * Unchangeable pair of name-service host and port, both kept as strings and fixed at construction.
 */
package com.ralrivo.tc.tester;

/**
 * CORBA 名字服务（tnameserv）的地址，取自 tester.properties。
 */
public class TNameServe {

	private final String ip;

	private final String port;

	public TNameServe(String ip, String port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}
}
