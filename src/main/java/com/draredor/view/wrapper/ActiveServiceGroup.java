/*
 * Mutable bean for one group's active-service figures: its bizId and name, float rates for all,
 * error and slow services, int arrays of service, SQL and txcall counts, and float service, SQL
 * and txcall times. The accessors only store and return values.
 */
package com.draredor.view.wrapper;

public class ActiveServiceGroup {

	private int bizId;
	private String name;

	/**
	 * The float fields read 0.0 until they are set.
	 */
	private float serviceTps;
	private float errTps;
	private float slowTps;
	/**
	 * The count arrays are held and returned by reference, with no copy or length check, so
	 * callers share them. Each is null until set.
	 */
	private int[] serviceCount;
	private int[] sqlCount;
	private int[] txcallCount;

	private float serviceTime;
	private float sqlTime;
	private float txcallTime;

	public int getBizId() {
		return bizId;
	}

	public void setBizId(int bizId) {
		this.bizId = bizId;
	}

	public int[] getServiceCount() {
		return serviceCount;
	}

	public void setServiceCount(int[] serviceCount) {
		this.serviceCount = serviceCount;
	}

	public int[] getSqlCount() {
		return sqlCount;
	}

	public void setSqlCount(int[] sqlCount) {
		this.sqlCount = sqlCount;
	}

	public int[] getTxcallCount() {
		return txcallCount;
	}

	public void setTxcallCount(int[] txcallCount) {
		this.txcallCount = txcallCount;
	}

	public float getServiceTps() {
		return serviceTps;
	}

	public void setServiceTps(float serviceTps) {
		this.serviceTps = serviceTps;
	}

	public float getErrTps() {
		return errTps;
	}

	public void setErrTps(float errTps) {
		this.errTps = errTps;
	}

	public float getSlowTps() {
		return slowTps;
	}

	public void setSlowTps(float slowTps) {
		this.slowTps = slowTps;
	}

	public float getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(float serviceTime) {
		this.serviceTime = serviceTime;
	}

	public float getSqlTime() {
		return sqlTime;
	}

	public void setSqlTime(float sqlTime) {
		this.sqlTime = sqlTime;
	}

	public float getTxcallTime() {
		return txcallTime;
	}

	public void setTxcallTime(float txcallTime) {
		this.txcallTime = txcallTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
