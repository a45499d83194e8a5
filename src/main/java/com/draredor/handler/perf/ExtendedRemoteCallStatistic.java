package com.draredor.handler.perf;

import com.draredor.data.record.RemoteCallStatistic;

/**
 * A remote call statistic with its average response time and the standard deviation of its
 * response times, in ms; both -1 without calls.
 */
public class ExtendedRemoteCallStatistic {
	public final RemoteCallStatistic original;
	public final double responseTimeOrN1;
	public final double responseTimeStandardDeviationOrN1;

	public ExtendedRemoteCallStatistic(RemoteCallStatistic original) {
		this.original = original;
		RemoteCallStatistic.Value v = original.value;
		this.responseTimeOrN1 = ExtendedApplicationStatistic.averageOrN1(v.responseTimeSum, v.callCount);
		this.responseTimeStandardDeviationOrN1 = ExtendedApplicationStatistic.standardDeviationOrN1(v.responseTimeSum, v.responseTimeSquareSum, v.callCount);
	}
}
