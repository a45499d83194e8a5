/*
 * Mutable bean describing one running service: domain id and name, ids such as sysId, bizId and
 * txid, thread and client data, and CPU, SQL and fetch counts. It also holds the currently running
 * step with its data source, connection and full text, plus status, events, and capture and start
 * times. The accessors only store and return values; getLangType alone changes the returned type.
 */
package com.draredor.view.wrapper;

public class ActiveServiceWrap {

	private short domainId;
	private String domainName;
	private String sysId;
	private String bizId;
	/**
	 * The field is named Session with a capital S. setSession assigns it without this, which works
	 * because the parameter session differs in case.
	 */
	private String Session;
	private String serviceHashText;
	private int elapsedTime;
	private String txid;
	/**
	 * wmonid is a long while tid, txid and sysId are Strings, and no accessor converts between
	 * them.
	 */
	private long wmonid;
	private String tid;
	private String threadHashText;
	private String ipaddr;
	private int cpuTime;
	private int sqlCount;
	private int fetchCount;
	/**
	 * runningMode, runningHashText and runningTime are separate fields; setting one does not reset
	 * the others.
	 */
	private String runningMode;
	private String runningHashText;
	private int runningTime;
	private String runningDataSourceName;
	private String runningConnectionName;
	private String events;
	private long captureTime;
	/**
	 * Stored as a signed byte, so values from 128 to 255 passed in through a cast come back
	 * negative.
	 */
	private byte langType;
	/**
	 * bizOids is an int array while bizId is a String; the two are set separately and this class
	 * never keeps them in step.
	 */
	private int[] bizOids;
	private int oid;

	private String statusName;
	private String statusMsg;

	private int runningSherpaOracleSequence;
	private String runningSherpaOracleInstanceName;
	private String runningFullText;

	/**
	 * startTime and captureTime are separate longs, each 0 until set; elapsedTime and runningTime
	 * are ints and are not derived from them.
	 */
	private long startTime;

	private String alias;

	public String getRunningFullText() {
		return runningFullText;
	}

	public void setRunningFullText(String runningFullText) {
		this.runningFullText = runningFullText;
	}

	public int getRunningSherpaOracleSequence() {
		return runningSherpaOracleSequence;
	}

	public void setRunningSherpaOracleSequence(int runningSherpaOracleSequence) {
		this.runningSherpaOracleSequence = runningSherpaOracleSequence;
	}

	public String getRunningSherpaOracleInstanceName() {
		return runningSherpaOracleInstanceName;
	}

	public void setRunningSherpaOracleInstanceName(String runningSherpaOracleInstanceName) {
		this.runningSherpaOracleInstanceName = runningSherpaOracleInstanceName;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getRunningDataSourceName() {
		return runningDataSourceName;
	}

	public void setRunningDataSourceName(String runningDataSourceName) {
		this.runningDataSourceName = runningDataSourceName;
	}

	public String getRunningConnectionName() {
		return runningConnectionName;
	}

	public void setRunningConnectionName(String runningConnectionName) {
		this.runningConnectionName = runningConnectionName;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public long getCaptureTime() {
		return captureTime;
	}

	public void setCaptureTime(long captureTime) {
		this.captureTime = captureTime;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getSession() {
		return Session;
	}

	public void setSession(String session) {
		Session = session;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public long getWmonid() {
		return wmonid;
	}

	public void setWmonid(long wmonid) {
		this.wmonid = wmonid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public int getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(int cpuTime) {
		this.cpuTime = cpuTime;
	}

	public int getSqlCount() {
		return sqlCount;
	}

	public void setSqlCount(int sqlCount) {
		this.sqlCount = sqlCount;
	}

	public int getFetchCount() {
		return fetchCount;
	}

	public void setFetchCount(int fetchCount) {
		this.fetchCount = fetchCount;
	}

	public String getRunningMode() {
		return runningMode;
	}

	public void setRunningMode(String runningMode) {
		this.runningMode = runningMode;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getRunningTime() {
		return runningTime;
	}

	public void setRunningTime(int runningTime) {
		this.runningTime = runningTime;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public String getServiceHashText() {
		return serviceHashText;
	}

	public void setServiceHashText(String serviceHashText) {
		this.serviceHashText = serviceHashText;
	}

	public String getThreadHashText() {
		return threadHashText;
	}

	public void setThreadHashText(String threadHashText) {
		this.threadHashText = threadHashText;
	}

	public String getRunningHashText() {
		return runningHashText;
	}

	public void setRunningHashText(String runningHashText) {
		this.runningHashText = runningHashText;
	}

	/**
	 * Widens the byte to int with sign extension: after setLangType((byte) 200) the field holds
	 * -56, and this returns -56, not 200.
	 */
	public int getLangType() {
		return (int) langType;
	}

	public void setLangType(byte langType) {
		this.langType = langType;
	}

	/**
	 * Returns the stored array itself, so callers share it with this wrap; it is null until
	 * setBizOids runs.
	 */
	public int[] getBizOids() {
		return bizOids;
	}

	public void setBizOids(int[] bizOids) {
		this.bizOids = bizOids;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * domainId is a short, so callers holding an int must cast it, and values outside -32768 to
	 * 32767 wrap.
	 */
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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
