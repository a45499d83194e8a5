package com.draredor.data.rawdata;

import java.io.Serializable;

/**
 * Who called the transaction, when the call came from another monitored agent.
 */
public class IncomingRemoteCallInfoRawData implements Serializable {
	public short callerDomainId;
	public int callerOid;
	public long remoteCallKey;
}
