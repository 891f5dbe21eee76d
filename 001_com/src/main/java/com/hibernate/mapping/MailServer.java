/*
 * Plain serializable bean for the mail server connection settings. Every value, port and auth
 * included, is kept as text and passed through its getter and setter unchanged.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * The outgoing mail server settings (the single row with id 1 of mail_server).
 */
public class MailServer implements Serializable {

	// Fields

	private int id;
	private String host;
	/**
	 * Port is text, not a number, so any parsing or range check is left to whoever uses it.
	 */
	private String port;
	private String protocol;
	private String url;
	private String user;
	/**
	 * The password is held and returned exactly as given; this class applies no encoding to it.
	 */
	private String password;
	private String auth;

	// Constructors

	/** default constructor */
	public MailServer() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return this.port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getProtocol() {
		return this.protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuth() {
		return this.auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

}
