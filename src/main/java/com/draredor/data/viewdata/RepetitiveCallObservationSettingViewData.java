/*
 * Immutable, serializable setting for one instance that sets the measuring window and call limit,
 * how a rejected client is answered (a reject type byte, a message and a redirect URL), and two IP
 * address lists, one allowing and one blocking.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

/**
 * Rejects a client that calls more than callCount times within measureSecondTimeRange seconds.
 */
public class RepetitiveCallObservationSettingViewData implements Serializable {
	public final int instanceOid;
	public final int measureSecondTimeRange;
	public final int callCount;
	public final byte rejectType;
	public final String rejectMessage;
	public final String rejectRedirectUrl;
	/**
	 * Both IP lists are stored as passed; the constructor neither copies nor checks them, so null
	 * or duplicate entries reach the reader unchanged.
	 */
	public final List<String> allowingIpAddresses;
	public final List<String> blockingIpAddresses;

	public RepetitiveCallObservationSettingViewData(int instanceOid, int measureSecondTimeRange, int callCount, byte rejectType,
			String rejectMessage, String rejectRedirectUrl, List<String> allowingIpAddresses, List<String> blockingIpAddresses) {
		this.instanceOid = instanceOid;
		this.measureSecondTimeRange = measureSecondTimeRange;
		this.callCount = callCount;
		this.rejectType = rejectType;
		this.rejectMessage = rejectMessage;
		this.rejectRedirectUrl = rejectRedirectUrl;
		this.allowingIpAddresses = allowingIpAddresses;
		this.blockingIpAddresses = blockingIpAddresses;
	}
}
