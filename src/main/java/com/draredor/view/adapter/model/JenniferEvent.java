/*
 * Mutable JavaBean of one event: domain and instance ids and names, the instance's details, a
 * time, several string descriptors (otype, level, error type, metric name), a numeric value, a
 * service name, three messages and a txId. Every field has a plain getter and setter with no
 * checks or conversion, so the producer decides every value and null is stored as given.
 */
package com.draredor.view.adapter.model;

import com.draredor.view.adapter.JenniferModel;

/**
 * One event as handed to event adapters and to the event mail (EventTemplate).
 */
public class JenniferEvent implements JenniferModel {
	private short domainId;
	private String domainName;
	/**
	 * instanceId is an int here while JenniferInstanceInfo.instanceId is a short; this class does
	 * not tie the two together.
	 */
	private int instanceId;
	private String instanceName;
	private JenniferInstanceInfo instanceInfo;
	private long time;
	/**
	 * otype is a String here, while the view data classes carry it as a byte; this class does no
	 * conversion.
	 */
	private String otype;
	private String eventLevel;
	private String errorType;
	private String metricsName;
	/**
	 * A primitive double, so an event without a metric value reads 0.0 unless the producer sets
	 * it.
	 */
	private double value;
	private String serviceName;
	private String message;
	private String detailMessage;
	private String customMessage;
	/**
	 * A primitive long; it reads 0 when never set.
	 */
	private long txId;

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
	public JenniferInstanceInfo getInstanceInfo() {
		return instanceInfo;
	}
	public void setInstanceInfo(JenniferInstanceInfo instanceInfo) {
		this.instanceInfo = instanceInfo;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getOtype() {
		return otype;
	}
	public void setOtype(String otype) {
		this.otype = otype;
	}
	public String getEventLevel() {
		return eventLevel;
	}
	public void setEventLevel(String eventLevel) {
		this.eventLevel = eventLevel;
	}
	public String getErrorType() {
		return errorType;
	}
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}
	public String getMetricsName() {
		return metricsName;
	}
	public void setMetricsName(String metricsName) {
		this.metricsName = metricsName;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDetailMessage() {
		return detailMessage;
	}
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}
	public String getCustomMessage() {
		return customMessage;
	}
	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}
	public long getTxId() {
		return txId;
	}
	public void setTxId(long txId) {
		this.txId = txId;
	}
}
