/*
 * Immutable time range of two long times; the constructor does not check that startTime precedes
 * endTime.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class TimeRangeViewData implements Serializable {
	public final long startTime;
	public final long endTime;

	public TimeRangeViewData(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
