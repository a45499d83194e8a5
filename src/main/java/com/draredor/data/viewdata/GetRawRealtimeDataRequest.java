/*
 * Holds an immutable request for raw realtime data of one metric on one object over a time range.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class GetRawRealtimeDataRequest implements Serializable {
	public final TimeRangeViewData timeRange;
	public final OTypeOidPairViewData target;
	public final short metricId;

	public GetRawRealtimeDataRequest(TimeRangeViewData timeRange, OTypeOidPairViewData target, short metricId) {
		this.timeRange = timeRange;
		this.target = target;
		this.metricId = metricId;
	}
}
