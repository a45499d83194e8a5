/*
 * Mutable JavaBean of one finished transaction: domain and instance ids and names, txid, guid,
 * client IP, client id and user id, start, end and collect times, response time and its parts
 * (CPU, SQL, fetch, external call, front end, network), error type and application name. Getters
 * and setters store values as given, with no checks or derived fields, so the producer must keep
 * them consistent.
 */
package com.draredor.view.adapter.model;

import com.draredor.view.adapter.JenniferModel;

/**
 * One finished transaction (X-View point) as handed to X-View adapters. Times are in milliseconds.
 */
public class JenniferTransaction implements JenniferModel {
	private short domainId;
	private String domainName;
	private int instanceId;
	private String instanceName;
	private long txid;
	/**
	 * A String here, whereas TransactionViewData holds guidOrNull as bytes; this class does no
	 * conversion, so the producer chooses the text form.
	 */
	private String guid;
	/**
	 * Likewise a String here, while TransactionViewData keeps ipAddressOrNull as bytes.
	 */
	private String clientIp;
	/**
	 * A primitive long; an unknown client id reads 0 unless the producer sets otherwise.
	 */
	private long clientId;
	private String userId;
	/**
	 * startTime and endTime are independent fields: nothing derives responseTime from them or
	 * checks that endTime is not before startTime.
	 */
	private long startTime;
	private long endTime;
	private long collectTime;
	/**
	 * Time fields are long here, while TransactionViewData keeps its times as int, so any int time
	 * fits without loss.
	 */
	private long responseTime;
	private long cpuTime;
	private long sqlTime;
	private long fetchTime;
	private long externalcallTime;
	private long frontendTime;
	private long networkTime;
	/**
	 * errorType is a String, unlike the short mostImportantErrorTypeOrZero of TransactionViewData;
	 * null is stored as given.
	 */
	private String errorType;
	private String applicationName;

	public short getDomainId() {
		return domainId;
	}
	public void setDomainId(short domainId) {
		this.domainId = domainId;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public int getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public long getTxid() {
		return txid;
	}
	public void setTxid(long txid) {
		this.txid = txid;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getClientIp() {
		return clientIp;
	}
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	public long getClientId() {
		return clientId;
	}
	public void setClientId(long clientId) {
		this.clientId = clientId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getCollectTime() {
		return collectTime;
	}
	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}
	public long getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
	public long getCpuTime() {
		return cpuTime;
	}
	public void setCpuTime(long cpuTime) {
		this.cpuTime = cpuTime;
	}
	public long getSqlTime() {
		return sqlTime;
	}
	public void setSqlTime(long sqlTime) {
		this.sqlTime = sqlTime;
	}
	public long getFetchTime() {
		return fetchTime;
	}
	public void setFetchTime(long fetchTime) {
		this.fetchTime = fetchTime;
	}
	public long getExternalcallTime() {
		return externalcallTime;
	}
	public void setExternalcallTime(long externalcallTime) {
		this.externalcallTime = externalcallTime;
	}
	public long getFrontendTime() {
		return frontendTime;
	}
	public void setFrontendTime(long frontendTime) {
		this.frontendTime = frontendTime;
	}
	public long getNetworkTime() {
		return networkTime;
	}
	public void setNetworkTime(long networkTime) {
		this.networkTime = networkTime;
	}
	public String getErrorType() {
		return errorType;
	}
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}
	public String getApplicationName() {
		return applicationName;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
}
