/*
 * Holds the SMTP settings that SMTPProxy's constructor reads (host, port, login, SSL and debug),
 * plus a mailing's sender and receivers, as plain properties with no checks.
 */
package com.draredor.view.smtp.model;

/**
 * An SMTP account (host, port, login id and password, SSL, debug) with the sender name and the
 * receivers of one mailing.
 */
public class SMTPModel {
	private String host;
	/**
	 * A primitive, so an unset port is 0, which SMTPProxy passes on as the string "0".
	 */
	private int port;
	/**
	 * When null or empty, SMTPProxy sends without logging in and ignores the password.
	 */
	private String id;
	private String password;
	private boolean ssl;
	private boolean debug;
	private String sender;
	/**
	 * SMTPProxy.setTO trims each entry before parsing it.
	 */
	private String[] receiver;

	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isSsl() {
		return ssl;
	}
	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String[] getReceiver() {
		return receiver;
	}
	public void setReceiver(String[] receiver) {
		this.receiver = receiver;
	}
}
