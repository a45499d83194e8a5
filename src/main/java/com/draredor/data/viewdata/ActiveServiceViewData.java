/*
 * Holds a snapshot of one running transaction as public, mutable, serializable fields. Every
 * getter returns its field exactly as stored, without copying or conversion. As a result, the
 * ipAddr array, bizOidSet and both remote call holders are shared with whoever reads them. The
 * remote call fields reuse the raw data types, so one record can show both the caller of the
 * transaction and its current outgoing call.
 */
package com.draredor.data.viewdata;

import com.draredor.data.rawdata.IncomingRemoteCallInfoRawData;
import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.draredor.data.record.BizOidSet;

import java.io.Serializable;

/**
 * A transaction still running on an agent. Times are in milliseconds; runningTime is the time
 * spent in the current running mode (0 = in the service itself).
 */
public class ActiveServiceViewData implements Serializable {
	public int oid;
	public String agentName;
	public long txid;
	public long startTime;
	public long captureTime;
	/**
	 * elapsedTime and cpuTime are int milliseconds, while startTime and captureTime are long.
	 */
	public int elapsedTime;
	public int cpuTime;
	public int sqlCount;
	public int fetchCount;
	public int serviceHash;
	public String serviceName;
	public int threadHash;
	public int session;
	public byte[] ipAddr;
	public long wmonid;
	public byte statusCode;
	public byte runningMode;
	public int runningHash;
	/**
	 * This is counted from the start of the current runningMode, not from startTime.
	 */
	public int runningTime;
	public String runningConnectionName;
	public String runningDataSourceName;
	public String runningSherpaOracleInstanceName;
	public int runningSherpaOracleSequence;
	public BizOidSet bizOidSet;
	public IncomingRemoteCallInfoRawData incomingRemoteCallInfo;
	public OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo;

	public int getOid() {
		return oid;
	}

	public String getAgentName() {
		return agentName;
	}

	public long getTxid() {
		return txid;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getCaptureTime() {
		return captureTime;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public int getCpuTime() {
		return cpuTime;
	}

	public int getSqlCount() {
		return sqlCount;
	}

	public int getFetchCount() {
		return fetchCount;
	}

	public int getServiceHash() {
		return serviceHash;
	}

	public String getServiceName() {
		return serviceName;
	}

	public int getThreadHash() {
		return threadHash;
	}

	public int getSession() {
		return session;
	}

	/**
	 * Returns the stored array itself, so writes through it change this object.
	 */
	public byte[] getIpAddr() {
		return ipAddr;
	}

	public long getWmonid() {
		return wmonid;
	}

	public byte getStatusCode() {
		return statusCode;
	}

	public byte getRunningMode() {
		return runningMode;
	}

	public int getRunningHash() {
		return runningHash;
	}

	public int getRunningTime() {
		return runningTime;
	}

	public String getRunningConnectionName() {
		return runningConnectionName;
	}

	public String getRunningDataSourceName() {
		return runningDataSourceName;
	}

	public String getRunningSherpaOracleInstanceName() {
		return runningSherpaOracleInstanceName;
	}

	public int getRunningSherpaOracleSequence() {
		return runningSherpaOracleSequence;
	}

	public BizOidSet getBizOidSet() {
		return bizOidSet;
	}

	public IncomingRemoteCallInfoRawData getIncomingRemoteCallInfo() {
		return incomingRemoteCallInfo;
	}

	public OutgoingRemoteCallInfoRawData getOutgoingRemoteCallInfo() {
		return outgoingRemoteCallInfo;
	}
}
