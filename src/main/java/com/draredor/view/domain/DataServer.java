/*
 * Describes one data server whose id, address, port, names and display order are fixed at
 * construction. Only the minimum time and the batch-job flag can change afterwards; minTime starts
 * at 0 and batchjob at false.
 */
package com.draredor.view.domain;

public class DataServer {
	/** Data Server ID. */
	private final short sid;
	/** Data Server IP. */
	private final String ip;
	/** Data Server Port */
	private final int port;
	/** Data Server shortName. */
	private final String shortName;
	/** Data Server longName. */
	private final String longName;
	/** Data Server order. */
	private final short order;
	/** Data Server min time. */
	private int minTime = 0;
	/** BatchJob Server flag. */
	private boolean batchjob;
    
	public DataServer(short sid, String ip, int port
			, String shortName, String longName
			, short order) {
		super();
		this.sid = sid;
		this.ip = ip;
		this.port = port;
		this.shortName = shortName;
		this.longName = longName;
		this.order = order;
	}
	public short getSid() {
		return sid;
	}
	public String getIp() {
		return ip;
	}
	public int getPort() {
		return port;
	}
	public String getShortName() {
		return shortName;
	}
	public String getLongName() {
		return longName;
	}
	
	public short getOrder() {
		return order;
	}
	
	public int getMinTime() {
		return minTime;
	}
	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}
	public boolean isBatchjob() {
		return batchjob;
	}
	public void setBatchjob(boolean batchjob) {
		this.batchjob = batchjob;
	}

	/**
	 * Shows only the id, ip and port, with the id labelled domainId; for example sid 3 and port
	 * 5000 appear as domainId=3 and port=5000.
	 */
	@Override
	public String toString() {
		return String.format("DataServer(domainId=%d,ip=%s,port=%d", sid, ip, port);
	}

}
