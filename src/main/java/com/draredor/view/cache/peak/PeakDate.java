/*
 * Holds a one-day window that begins at a given calendar time, along with when it was built and
 * when its start was last asked for.
 */
package com.draredor.view.cache.peak;

import java.util.Calendar;
import java.util.Date;

public class PeakDate {
	private Date startDate;

	private Date endDate;

	private long lastRequestTime;

	private long calculateTime;

	public PeakDate(Calendar calendar) {
		this.startDate = calendar.getTime();
		calendar.add(Calendar.DATE, 1);
		this.endDate = calendar.getTime();
		this.calculateTime = System.currentTimeMillis();
		this.lastRequestTime = System.currentTimeMillis();
	}

	public long getCalculateTime() {
		return calculateTime;
	}

	public long getLastRequestTime() {
		return lastRequestTime;
	}

	/**
	 * Refreshes the last request time as it returns the start.
	 */
	public long requestStartTime() {
		this.lastRequestTime = System.currentTimeMillis();
		return startDate.getTime();
	}

}
