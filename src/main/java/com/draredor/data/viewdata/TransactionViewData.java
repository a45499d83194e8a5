/*
 * Mutable record of one transaction whose public fields its producer fills: ids, times, SQL, fetch
 * and external call counts and times, keyed names, client details, and incoming and outgoing
 * remote call data.
 */
package com.draredor.data.viewdata;

import com.draredor.data.rawdata.IncomingRemoteCallInfoRawData;
import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.draredor.data.record.BizOidSet;

import java.io.Serializable;
import java.util.ArrayList;

import jennifer.lang.record.IRecord;

/**
 * One finished transaction, a point of the X-View chart. Times are in milliseconds.
 */
public class TransactionViewData implements IRecord, Serializable {
	public long id;
	public byte xtype;
	public long collectTime;
	public long agentEndTime;
	public int instanceOid;
	public BizOidSet bizOidSet;
	public int elapsedTime;
	public int cpuTime;
	public int sqlCount;
	public int sqlTime;
	public int fetchCount;
	public int fetchTime;
	public int externalCallCount;
	public int externalCallTime;
	public int frontEndElapsedTimeOrZero;
	public int networkTimeOrZero;
	/**
	 * Each name field sits beside its int key (applicationNameKey, browserNameKeyOrZero,
	 * userIdKeyOrZero); nothing here keeps a key and its name in step.
	 */
	public int applicationNameKey;
	public String applicationName;
	public short mostImportantErrorTypeOrZero;
	public byte[] guidOrNull;
	public long wmonidOrZero;
	public byte[] ipAddressOrNull;
	public int browserNameKeyOrZero;
	public String browserNameOrNull;
	public int userIdKeyOrZero;
	public String userIdOrNull;
	public IncomingRemoteCallInfoRawData incomingRemoteCallInfoOrNull;
	public ArrayList<OutgoingRemoteCallInfoRawData> outgoingRemoteCallInfosOrNull;
}
