/*
 * Mutable JavaBean of an agent's identity and setup: a short instance id, host name, IP address,
 * platform, version, description and config file path, each with a plain getter and setter that
 * store values as given.
 */
package com.draredor.view.adapter.model;

/**
 * The agent an event came from, as handed to event adapters.
 */
public class JenniferInstanceInfo {
	/**
	 * A short, narrower than the int instanceId of JenniferEvent and JenniferTransaction, so an
	 * instance id above 32767 cannot be held here.
	 */
	private short instanceId;
	private String hostName;
	private String ipAddress;
	private String platform;
	private String version;
	private String description;
	private String configFilePath;

	public short getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(short instanceId) {
		this.instanceId = instanceId;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getConfigFilePath() {
		return configFilePath;
	}
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
}
