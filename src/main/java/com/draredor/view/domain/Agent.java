/*
 * Holds one monitored agent's identity and display state: a numeric oid and its OID object, names,
 * status bytes, liveness times, address, language and display order. Host or instance
 * classification, and the host and instance ids, are derived from the OID through SystemOidUtil on
 * each call rather than stored. An agent may point to its owning Domain, which indexes agents by
 * OID, and remove() asks that domain to drop the entry keyed by this agent's OID.
 */
package com.draredor.view.domain;

import jennifer.core.OID;
import jennifer.core.SystemOidFactory;
import jennifer.core.SystemOidUtil;

public class Agent{
	private Domain parent;
	/**
	 * Both constructors set this from oidObj.getOid(); setOid and setOidObj each change one field
	 * without the other, so a caller using either must keep the two consistent.
	 */
	private int oid;
	private OID oidObj;
	private String shortName;
	private String longName;
	private byte status;
	private byte licenseStatus;
	private int lastLiveTime;
	private int lastDeadTime;
	private boolean selected;
	private String ip;
	private byte languageType;
	private short order;
	private String connectedVersion;
	
	public Agent(OID oidObj){
		this.oidObj = oidObj;
		this.oid = oidObj.getOid();	
	}
	
	public Agent(Domain parent, OID oidObj) {
		this.parent = parent;
		this.oidObj = oidObj;
		this.oid = oidObj.getOid();	
	}
	
	/**
	 * Requires parent to be set, through the two-argument constructor or setParent, because the
	 * one-argument constructor leaves it null. The domain entry dropped is the one keyed by
	 * oidObj, so the agent must have been registered under that same OID.
	 */
	public void remove(){
		parent.removeAgent(oidObj);
	}
		
	public boolean isHostAgent(){
		return SystemOidUtil.isHostOid(oidObj);
	}
	
	public boolean isProcAgent(){
		return SystemOidUtil.isInstanceOid(oidObj);
	}
	/**
	 * Rebuilds a host OID from the host id encoded in this agent's OID, so for an instance agent
	 * it yields the OID of the host it belongs to.
	 */
	public OID getHostOID(){
		return SystemOidFactory.createHostOid(getHostId());
	}
	public short getHostId(){
		return SystemOidUtil.getHostId(oidObj);
	}
	public short getInstId(){
		return SystemOidUtil.getInstanceId(oidObj);
	}
	public OID getOidObj() {
		return oidObj;
	}
	public void setOidObj(OID oid) {
		this.oidObj = oid;
	}
	public String getShortName() {
		return shortName;
	}
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public byte getLicenseStatus() {
		return licenseStatus;
	}
	public void setLicenseStatus(byte licenseStatus) {
		this.licenseStatus = licenseStatus;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getLongName() {
		return longName;
	}
	public void setLongName(String longName) {
		this.longName = longName;
	}
	public Domain getParent() {
		return parent;
	}
	public void setParent(Domain parent) {
		this.parent = parent;
	}
	public int getLastLiveTime() {
		return lastLiveTime;
	}
	public void setLastLiveTime(int lastLiveTime) {
		this.lastLiveTime = lastLiveTime;
	}
	public int getLastDeadTime() {
		return lastDeadTime;
	}
	public void setLastDeadTime(int lastDeadTime) {
		this.lastDeadTime = lastDeadTime;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public int getOid() {
		return oid;
	}
	public void setOid(int oid) {
		this.oid = oid;
	}
	public byte getLanguageType() {
		return languageType;
	}
	public void setLanguageType(byte languageType) {
		this.languageType = languageType;
	}
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public short getOrder() {
		return order;
	}
	public void setOrder(short order) {
		this.order = order;
	}
	public String getConnectedVersion() {
		return connectedVersion;
	}
	public void setConnectedVersion(String connectedVersion) {
		this.connectedVersion = connectedVersion;
	}
}
