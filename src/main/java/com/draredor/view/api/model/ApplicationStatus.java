/*
 * Carries one application's aggregated statistics: call, failure and bad-response counts,
 * per-transaction averages and running totals for CPU, response, SQL, external-call and fetch
 * time, plus front-end measurement figures. It is a passive bean, filled through its setters and
 * read through its getters, and like ActiveServiceData it is written by XStream under the element
 * name item. The constant names in StatisticsApplicationFieldsWrapper are the snake_case spellings
 * of these fields, except that name and maxResponseTime have no constant there and that class's
 * method_time_per_transaction has no field here.
 */
package com.draredor.view.api.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("item")
public class ApplicationStatus {
	private String name;
	private int calls;
	private int failures;
	private int badResponses;
	/**
	 * Unlike the other per-transaction values, which are doubles, this average is an int, so a
	 * caller with a fractional average must cast it before calling the setter.
	 */
	private int cpuTimePerTransaction;
	private long totalCpuTime;
	/**
	 * The wrapper pairs response_time with averageResponseTime, so this double is the average,
	 * while totalResponseTime below holds the sum.
	 */
	private double responseTime;
	private long totalResponseTime;
	/**
	 * Kept as an int maximum, next to the long totals and double averages.
	 */
	private int maxResponseTime;
	private int sqls;
	private double sqlsPerTransaction;
	private double sqlTimePerTransaction;
	private long totalSqlTime;
	private int externalCalls;
	private double externalCallsPerTransaction;
	private double externalCallTimePerTransaction;
	private long totalExternalCallTime;
	private int fetches;
	private double fetchesPerTransaction;
	private double fetchTimePerTransaction;
	/**
	 * The wrapper maps network_time and frontend_time to average names, yet both are held here as
	 * long values, so a fractional part cannot be stored in them.
	 */
	private long frontendMeasurements;
	private long networkTime;
	private long frontendTime;
	private long totalFetchTime;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCalls() {
		return calls;
	}
	public void setCalls(int calls) {
		this.calls = calls;
	}
	public int getFailures() {
		return failures;
	}
	public void setFailures(int failures) {
		this.failures = failures;
	}
	public int getBadResponses() {
		return badResponses;
	}
	public void setBadResponses(int badResponses) {
		this.badResponses = badResponses;
	}
	public int getCpuTimePerTransaction() {
		return cpuTimePerTransaction;
	}
	public void setCpuTimePerTransaction(int cpuTimePerTransaction) {
		this.cpuTimePerTransaction = cpuTimePerTransaction;
	}
	public long getTotalCpuTime() {
		return totalCpuTime;
	}
	public void setTotalCpuTime(long totalCpuTime) {
		this.totalCpuTime = totalCpuTime;
	}
	public double getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}
	public long getTotalResponseTime() {
		return totalResponseTime;
	}
	public void setTotalResponseTime(long totalResponseTime) {
		this.totalResponseTime = totalResponseTime;
	}
	public int getSqls() {
		return sqls;
	}
	public void setSqls(int sqls) {
		this.sqls = sqls;
	}
	public double getSqlsPerTransaction() {
		return sqlsPerTransaction;
	}
	public void setSqlsPerTransaction(double sqlsPerTransaction) {
		this.sqlsPerTransaction = sqlsPerTransaction;
	}
	public double getSqlTimePerTransaction() {
		return sqlTimePerTransaction;
	}
	public void setSqlTimePerTransaction(double sqlTimePerTransaction) {
		this.sqlTimePerTransaction = sqlTimePerTransaction;
	}
	public long getTotalSqlTime() {
		return totalSqlTime;
	}
	public void setTotalSqlTime(long totalSqlTime) {
		this.totalSqlTime = totalSqlTime;
	}
	public int getExternalCalls() {
		return externalCalls;
	}
	public void setExternalCalls(int externalCalls) {
		this.externalCalls = externalCalls;
	}
	public double getExternalCallsPerTransaction() {
		return externalCallsPerTransaction;
	}
	public void setExternalCallsPerTransaction(double externalCallsPerTransaction) {
		this.externalCallsPerTransaction = externalCallsPerTransaction;
	}
	public double getExternalCallTimePerTransaction() {
		return externalCallTimePerTransaction;
	}
	public void setExternalCallTimePerTransaction(
			double externalCallTimePerTransaction) {
		this.externalCallTimePerTransaction = externalCallTimePerTransaction;
	}
	public long getTotalExternalCallTime() {
		return totalExternalCallTime;
	}
	public void setTotalExternalCallTime(long totalExternalCallTime) {
		this.totalExternalCallTime = totalExternalCallTime;
	}
	public int getFetches() {
		return fetches;
	}
	public void setFetches(int fetches) {
		this.fetches = fetches;
	}
	public double getFetchesPerTransaction() {
		return fetchesPerTransaction;
	}
	public void setFetchesPerTransaction(double fetchesPerTransaction) {
		this.fetchesPerTransaction = fetchesPerTransaction;
	}
	public double getFetchTimePerTransaction() {
		return fetchTimePerTransaction;
	}
	public void setFetchTimePerTransaction(double fetchTimePerTransaction) {
		this.fetchTimePerTransaction = fetchTimePerTransaction;
	}
	public long getFrontendMeasurements() {
		return frontendMeasurements;
	}
	public void setFrontendMeasurements(long frontendMeasurements) {
		this.frontendMeasurements = frontendMeasurements;
	}
	public long getNetworkTime() {
		return networkTime;
	}
	public void setNetworkTime(long networkTime) {
		this.networkTime = networkTime;
	}
	public long getFrontendTime() {
		return frontendTime;
	}
	public void setFrontendTime(long frontendTime) {
		this.frontendTime = frontendTime;
	}
	public long getTotalFetchTime() {
		return totalFetchTime;
	}
	public void setTotalFetchTime(long totalFetchTime) {
		this.totalFetchTime = totalFetchTime;
	}
	public int getMaxResponseTime() {
		return maxResponseTime;
	}
	public void setMaxResponseTime(int maxResponseTime) {
		this.maxResponseTime = maxResponseTime;
	}
}
