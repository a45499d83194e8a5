/*
 * Holds one row of figures about a currently active service, with its domain and instance
 * identifiers and names, business list, timings, counts, status and client address, as a plain
 * bean with no logic of its own. The XStream alias gives every instance of the class the same
 * element name when it is written as XML, so a list of these rows comes out as repeated item
 * elements.
 */
package com.draredor.view.api.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("item")
public class ActiveServiceData {
	private short domainId;
	private String domainName;
	private int instanceId;
	private String instanceName;
	/**
	 * setBusiness stores the list reference it is given, so later changes the caller makes to that
	 * list show through getBusiness.
	 */
	private List<Short> business;
	private String application;
	private int elapseTime;
	private long txid;
	private int cpuTime;
	private int sqls;
	private int fetches;
	private String status;
	private int statusElapseTime;
	private String clientIp;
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
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public int getElapseTime() {
		return elapseTime;
	}
	public void setElapseTime(int elapseTime) {
		this.elapseTime = elapseTime;
	}
	public long getTxid() {
		return txid;
	}
	public void setTxid(long txid) {
		this.txid = txid;
	}
	public int getCpuTime() {
		return cpuTime;
	}
	public void setCpuTime(int cpuTime) {
		this.cpuTime = cpuTime;
	}
	public String getClientIp() {
		return clientIp;
	}
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	public List<Short> getBusiness() {
		return business;
	}
	public void setBusiness(List<Short> business) {
		this.business = business;
	}
	public int getSqls() {
		return sqls;
	}
	public void setSqls(int sqls) {
		this.sqls = sqls;
	}
	public int getFetches() {
		return fetches;
	}
	public void setFetches(int fetches) {
		this.fetches = fetches;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getStatusElapseTime() {
		return statusElapseTime;
	}
	public void setStatusElapseTime(int statusElapseTime) {
		this.statusElapseTime = statusElapseTime;
	}
}
