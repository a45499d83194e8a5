/*
 * Combines two RemoteCallStatistic records into a new one and leaves both inputs unchanged. Counts
 * and sums in the nested Value are added, and the maximum response time is the larger of the two.
 */
package com.draredor.data.record;

/**
 * Adds up counts and sums and keeps the larger maximum; the name key and kind are the first's.
 */
public class RemoteCallStatisticMerger implements Merger<RemoteCallStatistic> {
	public static final RemoteCallStatisticMerger INSTANCE = new RemoteCallStatisticMerger();

	@Override
	public RemoteCallStatistic merge(RemoteCallStatistic v1, RemoteCallStatistic v2) {
		RemoteCallStatistic r = new RemoteCallStatistic();
		// The name key and xtype come only from v1 and v2's are not checked, so both inputs must
		// describe the same target.
		r.remoteCallNameKey = v1.remoteCallNameKey;
		r.xtype = v1.xtype;
		r.value.callCount = v1.value.callCount + v2.value.callCount;
		r.value.failureCount = v1.value.failureCount + v2.value.failureCount;
		r.value.badResponseCount = v1.value.badResponseCount + v2.value.badResponseCount;
		r.value.responseTimeSum = v1.value.responseTimeSum + v2.value.responseTimeSum;
		r.value.responseTimeSquareSum = v1.value.responseTimeSquareSum + v2.value.responseTimeSquareSum;
		// -1 stays only when both sides had no calls; for example, -1 and 40 give 40.
		r.value.maxResponseTimeOrN1 = Math.max(v1.value.maxResponseTimeOrN1, v2.value.maxResponseTimeOrN1);
		return r;
	}
}
