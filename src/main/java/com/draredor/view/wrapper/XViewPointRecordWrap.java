/*
 * Holds one point's fields as plain bean properties with no checks or defaults beyond Java's, and
 * turns them into JSON by reflection over its own getters. Every field has one public getter and
 * one setter. toJSONString hands the whole object to org.json's bean constructor, so the JSON keys
 * follow the getter names (getIpaddr gives "ipaddr", getTxcallTime gives "txcallTime"). A field
 * only reaches the JSON through a public getter, and renaming a getter renames its key.
 */
package com.draredor.view.wrapper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * One X-View point as the browser gets it, from XViewPointRecordHelper. Spring writes it through
 * its getters; inside an org.json object it writes itself the same way (toJSONString).
 */
public class XViewPointRecordWrap implements JSONString {
	/**
	 * Primitive fields that were never set serialize as 0. Unset String and list fields return
	 * null from their getters, and org.json leaves those keys out of the object entirely.
	 */
	private short sid;
	private String domainName;
	private int sysOid;
	private String instanceName;
	private String bizName;
	private int serviceHash;
	private String serviceName;
	private String txid;
	private String guid;
	/**
	 * The long times and ids are written as JSON numbers unchanged; no unit conversion happens
	 * anywhere in this class.
	 */
	private long elapsedTime;
	private long selfTime;
	private long cpuTime;
	private long sqlTime;
	private long fetchTime;
	private long txcallTime;
	private long frontEndElapsedTime;
	private long networkTime;
	private long startTime;
	private long endTime;
	private long collectionTime;
	private String errCode;
	private String ipaddr;
	private int browserHash;
	private String browserName;
	private int userHash;
	private String userId;
	private long wmonId;
	/**
	 * The short and byte codes appear as plain JSON numbers; no names are looked up for them here.
	 */
	private short xtype;
	private byte langType;
	/**
	 * When org.json wraps this list it becomes a JSON array, and each map in it becomes a nested
	 * JSON object.
	 */
	private List<Map<String, Object>> piDataList;

	public short getSid() {
		return sid;
	}
	public void setSid(short sid) {
		this.sid = sid;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public int getSysOid() {
		return sysOid;
	}
	public void setSysOid(int sysOid) {
		this.sysOid = sysOid;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public String getBizName() {
		return bizName;
	}
	public void setBizName(String bizName) {
		this.bizName = bizName;
	}
	public int getServiceHash() {
		return serviceHash;
	}
	public void setServiceHash(int serviceHash) {
		this.serviceHash = serviceHash;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getTxid() {
		return txid;
	}
	public void setTxid(String txid) {
		this.txid = txid;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public long getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public long getSelfTime() {
		return selfTime;
	}
	public void setSelfTime(long selfTime) {
		this.selfTime = selfTime;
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
	public long getTxcallTime() {
		return txcallTime;
	}
	public void setTxcallTime(long txcallTime) {
		this.txcallTime = txcallTime;
	}
	public long getFrontEndElapsedTime() {
		return frontEndElapsedTime;
	}
	public void setFrontEndElapsedTime(long frontEndElapsedTime) {
		this.frontEndElapsedTime = frontEndElapsedTime;
	}
	public long getNetworkTime() {
		return networkTime;
	}
	public void setNetworkTime(long networkTime) {
		this.networkTime = networkTime;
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
	public long getCollectionTime() {
		return collectionTime;
	}
	public void setCollectionTime(long collectionTime) {
		this.collectionTime = collectionTime;
	}
	public String getErrCode() {
		return errCode;
	}
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public int getBrowserHash() {
		return browserHash;
	}
	public void setBrowserHash(int browserHash) {
		this.browserHash = browserHash;
	}
	public String getBrowserName() {
		return browserName;
	}
	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}
	public int getUserHash() {
		return userHash;
	}
	public void setUserHash(int userHash) {
		this.userHash = userHash;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public long getWmonId() {
		return wmonId;
	}
	public void setWmonId(long wmonId) {
		this.wmonId = wmonId;
	}
	public short getXtype() {
		return xtype;
	}
	public void setXtype(short xtype) {
		this.xtype = xtype;
	}
	public byte getLangType() {
		return langType;
	}
	public void setLangType(byte langType) {
		this.langType = langType;
	}
	public List<Map<String, Object>> getPiDataList() {
		return piDataList;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show up in the next
	 * serialization.
	 */
	public void setPiDataList(List<Map<String, Object>> piDataList) {
		this.piDataList = piDataList;
	}

	/**
	 * org.json calls this when a JSONObject or JSONArray holding this point is written, and
	 * inserts the returned text as is instead of reflecting over the object again.
	 */
	@Override
	public String toJSONString() {
		// A new JSONObject is built on each call, so the text always reflects the current field
		// values; nothing is cached.
		return new JSONObject(this).toString();
	}
}
