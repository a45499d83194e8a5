package com.draredor.data.record;

import java.io.Serializable;

/**
 * The calls to one SQL or external call target (remoteCallNameKey, of kind xtype) over a time
 * range.
 */
public class RemoteCallStatistic implements Serializable {
	public int remoteCallNameKey;
	public byte xtype;
	public Value value = new Value();

	/**
	 * Counts and response time sums in ms; maxResponseTimeOrN1 is -1 without calls.
	 */
	public static class Value implements Serializable {
		public int callCount;
		public int failureCount;
		public int badResponseCount;
		public long responseTimeSum;
		public double responseTimeSquareSum;
		public int maxResponseTimeOrN1 = -1;
	}
}
