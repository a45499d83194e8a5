/*
 * Mutable bean holding one active service's detail: thread, caller IP, HTTP method and query, the
 * SQL being run with its parameters and timings, txcall fields, CPU, fetch and error values, and
 * thread state and stack. Almost every value is a String, so callers convert numbers and times to
 * text before setting them. Only stime, etime and dbSessionId stay long. No accessor validates or
 * converts anything.
 */
package com.draredor.view.wrapper;

import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;

/**
 * Each private field has a public getter and setter pair with bean-style names, and none of them
 * has side effects.
 */
public class ActiveServiceDetailWrap {

	private String serviceName;
	private String threadName;
	private String callTime;
	private String elapsed;
	private String browser;
	private String ipaddr;
	private String httpMethod;
	private String httpQuery;
	private String login;

	private String sqlHash;
	private String sqlText;
	private String sqlParam1;
	private String sqlParam2;
	/**
	 * The inline and bound parameter arrays are kept alongside the two text parameters. They are
	 * stored and returned by reference, so changing an element after setting it, or through a
	 * getter, changes this wrap too.
	 */
	private InlineParameter[] sqlInlineParams;
	private BoundParameter[] sqlBoundParams;
	private String sqlCurTime;
	private String sqlTime;
	private String sqlCount;

	private String txcallType;
	private String txcallHash;
	private String txcallTime;
	private String txcallCurTime;

	private String cpuTime;
	private String guid;
	private String txid;
	private String txcallCount;
	private String fetchCount;

	private String dbc;
	private String errorCode;
	private String errorType;
	private String errorText;

	private String state;
	private String stack;
	/**
	 * stime and etime are primitive longs and start at 0 until their setters run, while the String
	 * fields start as null.
	 */
	private long stime;
	private long etime;

	private String threadSuspended;

	/**
	 * Starts at -1 rather than Java's default of 0, so a wrap whose setter is never called reports
	 * -1.
	 */
	private long dbSessionId = -1;

	public String getSqlText() {
		return sqlText;
	}

	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	public String getSqlParam1() {
		return sqlParam1;
	}

	public void setSqlParam1(String sqlParam1) {
		this.sqlParam1 = sqlParam1;
	}

	public String getSqlParam2() {
		return sqlParam2;
	}

	public void setSqlParam2(String sqlParam2) {
		this.sqlParam2 = sqlParam2;
	}

	/**
	 * Returns the stored array itself, not a copy; it is null until setSqlInlineParams is called.
	 */
	public InlineParameter[] getSqlInlineParams() {
		return sqlInlineParams;
	}

	public void setSqlInlineParams(InlineParameter[] sqlInlineParams) {
		this.sqlInlineParams = sqlInlineParams;
	}

	/**
	 * Like getSqlInlineParams, this returns the stored array or null, with no copy.
	 */
	public BoundParameter[] getSqlBoundParams() {
		return sqlBoundParams;
	}

	public void setSqlBoundParams(BoundParameter[] sqlBoundParams) {
		this.sqlBoundParams = sqlBoundParams;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getCallTime() {
		return callTime;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public String getElapsed() {
		return elapsed;
	}

	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getHttpQuery() {
		return httpQuery;
	}

	public void setHttpQuery(String httpQuery) {
		this.httpQuery = httpQuery;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSqlHash() {
		return sqlHash;
	}

	public void setSqlHash(String sqlHash) {
		this.sqlHash = sqlHash;
	}

	/**
	 * sqlCurTime and sqlTime are separate String fields; neither is computed from the other or
	 * from stime and etime.
	 */
	public String getSqlCurTime() {
		return sqlCurTime;
	}

	public void setSqlCurTime(String sqlCurTime) {
		this.sqlCurTime = sqlCurTime;
	}

	public String getSqlTime() {
		return sqlTime;
	}

	public void setSqlTime(String sqlTime) {
		this.sqlTime = sqlTime;
	}

	public String getSqlCount() {
		return sqlCount;
	}

	public void setSqlCount(String sqlCount) {
		this.sqlCount = sqlCount;
	}

	public String getTxcallType() {
		return txcallType;
	}

	public void setTxcallType(String txcallType) {
		this.txcallType = txcallType;
	}

	public String getTxcallHash() {
		return txcallHash;
	}

	public void setTxcallHash(String txcallHash) {
		this.txcallHash = txcallHash;
	}

	public String getTxcallTime() {
		return txcallTime;
	}

	public void setTxcallTime(String txcallTime) {
		this.txcallTime = txcallTime;
	}

	public String getTxcallCurTime() {
		return txcallCurTime;
	}

	public void setTxcallCurTime(String txcallCurTime) {
		this.txcallCurTime = txcallCurTime;
	}

	public String getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(String cpuTime) {
		this.cpuTime = cpuTime;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public String getTxcallCount() {
		return txcallCount;
	}

	public void setTxcallCount(String txcallCount) {
		this.txcallCount = txcallCount;
	}

	public String getFetchCount() {
		return fetchCount;
	}

	public void setFetchCount(String fetchCount) {
		this.fetchCount = fetchCount;
	}

	public String getDbc() {
		return dbc;
	}

	public void setDbc(String dbc) {
		this.dbc = dbc;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * errorCode, errorType and errorText are set independently. Setting one leaves the others
	 * unchanged, so earlier values remain unless each is reset.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	/**
	 * Returns the raw long as stored, with no unit or format conversion.
	 */
	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public String getThreadSuspended() {
		return threadSuspended;
	}

	public void setThreadSuspended(String threadSuspended) {
		this.threadSuspended = threadSuspended;
	}

	/**
	 * Returns -1 when setDbSessionId was never called.
	 */
	public long getDbSessionId() {
		return dbSessionId;
	}

	public void setDbSessionId(long dbSessionId) {
		this.dbSessionId = dbSessionId;
	}
}
