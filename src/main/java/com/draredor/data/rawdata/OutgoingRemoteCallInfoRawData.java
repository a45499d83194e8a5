package com.draredor.data.rawdata;

import java.io.Serializable;

import jennifer.lang.profile.IpPort;

/**
 * A call the transaction made. The receiver fields are set when the receiver is a monitored agent;
 * fullMethodDescriptionHashKeyOrZero names the method of a custom method call.
 */
public class OutgoingRemoteCallInfoRawData implements Serializable {
	public byte remoteCallType;
	public long remoteCallKeyOrZero;
	public short receiverSidOrZero;
	public int receiverInstanceOidOrZero;
	public IpPort remoteIpPortOrNull;
	public int fullMethodDescriptionHashKeyOrZero;
}
