package com.draredor.data.record;

import java.io.Serializable;

/**
 * The calls of one application over a time range: counts, and sums of times in ms. The front-end
 * sums cover the frontEndMeasureCount calls measured in the browser. maxResponseTime is -1 without
 * calls.
 */
public class ApplicationStatistic implements Serializable {
	public int applicationNameKey;
	public int callCount;
	public int failureCount;
	public int badResponseCount;
	public long responseTimeSum;
	public double responseTimeSquareSum;
	public int maxResponseTime = -1;
	public long sqlCountSum;
	public long sqlTimeSum;
	public long externalCallCountSum;
	public long externalCallTimeSum;
	public long fetchTimeSum;
	public long cpuTimeSum;
	public long methodTimeSum;
	public int frontEndMeasureCount;
	public long frontEndTimeSum;
	public long frontEndNetworkTimeSum;
}
