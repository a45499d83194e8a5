/*
 * Merges two ApplicationStatistic records of the same group into a new object and leaves both
 * inputs untouched. Every count and sum is added field by field, and the maximum response time is
 * the larger of the two.
 */
package com.draredor.data.record;

/**
 * Adds up counts and sums and keeps the larger maximum; the name key is the first's.
 */
public class ApplicationStatisticMerger implements Merger<ApplicationStatistic> {
	public static final ApplicationStatisticMerger INSTANCE = new ApplicationStatisticMerger();

	@Override
	public ApplicationStatistic merge(ApplicationStatistic v1, ApplicationStatistic v2) {
		ApplicationStatistic r = new ApplicationStatistic();
		// Only v1's key is copied and v2's is never compared, so both inputs must already describe
		// the same application.
		r.applicationNameKey = v1.applicationNameKey;
		r.callCount = v1.callCount + v2.callCount;
		r.failureCount = v1.failureCount + v2.failureCount;
		r.badResponseCount = v1.badResponseCount + v2.badResponseCount;
		r.responseTimeSum = v1.responseTimeSum + v2.responseTimeSum;
		// Adding the square sums lets the merged record still yield a variance from callCount,
		// responseTimeSum and this field.
		r.responseTimeSquareSum = v1.responseTimeSquareSum + v2.responseTimeSquareSum;
		// -1 is the smaller value, so it survives only when both sides had no calls; for example,
		// -1 and 250 give 250.
		r.maxResponseTime = Math.max(v1.maxResponseTime, v2.maxResponseTime);
		r.sqlCountSum = v1.sqlCountSum + v2.sqlCountSum;
		r.sqlTimeSum = v1.sqlTimeSum + v2.sqlTimeSum;
		r.externalCallCountSum = v1.externalCallCountSum + v2.externalCallCountSum;
		r.externalCallTimeSum = v1.externalCallTimeSum + v2.externalCallTimeSum;
		r.fetchTimeSum = v1.fetchTimeSum + v2.fetchTimeSum;
		r.cpuTimeSum = v1.cpuTimeSum + v2.cpuTimeSum;
		r.methodTimeSum = v1.methodTimeSum + v2.methodTimeSum;
		r.frontEndMeasureCount = v1.frontEndMeasureCount + v2.frontEndMeasureCount;
		r.frontEndTimeSum = v1.frontEndTimeSum + v2.frontEndTimeSum;
		r.frontEndNetworkTimeSum = v1.frontEndNetworkTimeSum + v2.frontEndNetworkTimeSum;
		return r;
	}
}
