/*
 * Holds one peak-day request (domain, oid, mxid and a date condition string) together with its
 * cached PeakDate. PeakDateCalculator fills the cache with setPeakDate, checks it with
 * emptyPeakDate and clears it with removePeakDate. getStartNEndTime turns the condition into the
 * period whose days are searched. isSameTimeCondition tells whether a cached peak date still
 * belongs to the current week, month or year.
 */
package com.draredor.view.cache.peak;

import java.util.Calendar;

/**
 * One peak-day lookup. getKey() ("domainId-oid-mxid-condition") is its identity in the
 * calculator's map.
 */
public class SearchCondition {
	private short domainId;
	private int oid;
	private short mxid;
	private String searchDateCondition;

	/**
	 * Null until the calculator sets it, and null again after removePeakDate.
	 */
	private PeakDate peakDate;

	public SearchCondition(short domainId, int oid, short mxid, String searchDateCondition) {
		this.domainId = domainId;
		this.oid = oid;
		this.mxid = mxid;
		this.searchDateCondition = searchDateCondition;
	}

	public short getDomainId() {
		return domainId;
	}

	public int getOid() {
		return oid;
	}

	public short getMxid() {
		return mxid;
	}

	public String getSearchDateCondition() {
		return searchDateCondition;
	}

	/**
	 * Example: domain 3, oid 10, mxid 5 and "peakdayofthisweek" give "3-10-5-peakdayofthisweek".
	 * The same metric with another condition gets a separate map entry and a separate peak date.
	 */
	public String getKey() {
		return domainId + "-" + oid + "-" + mxid + "-" + searchDateCondition;
	}

	public void removePeakDate() {
		this.peakDate = null;
	}

	public void setPeakDate(PeakDate peakDate) {
		this.peakDate = peakDate;
	}

	public PeakDate getPeakDate() {
		return peakDate;
	}

	public boolean emptyPeakDate() {
		return this.peakDate == null;
	}

	/**
	 * Every condition that getStartNEndTime recognises begins with "peakday".
	 */
	public boolean isPeakCondition() {
		return searchDateCondition.startsWith("peakday");
	}

	/**
	 * 이 조건(condition)이 현재날짜기준으로 같은 weekOfYear, month, year 인가...
	 */
	public boolean isSameTimeCondition() {
		// Requires a non-null peakDate, because its calculation time is read below. The calculator
		// calls this only after emptyPeakDate has returned false.
		Calendar nowCalendar = Calendar.getInstance();
		Calendar caculateTimeCalendar = Calendar.getInstance();
		caculateTimeCalendar.setTimeInMillis(peakDate.getCalculateTime());

		// Only the suffix is checked, so "peakdayofthisweek" and "peakdayoflastweek" use the same
		// comparison.
		if (searchDateCondition.endsWith("week")) {
			if (nowCalendar.get(Calendar.WEEK_OF_YEAR) == caculateTimeCalendar.get(Calendar.WEEK_OF_YEAR)
					&& nowCalendar.get(Calendar.YEAR) == caculateTimeCalendar.get(Calendar.YEAR)) {
				return true;
			}
		} else if (searchDateCondition.endsWith("month")) {
			if (nowCalendar.get(Calendar.MONTH) == caculateTimeCalendar.get(Calendar.MONTH)
					&& nowCalendar.get(Calendar.YEAR) == caculateTimeCalendar.get(Calendar.YEAR)) {
				return true;
			}
		} else if (searchDateCondition.endsWith("year")) {
			if (nowCalendar.get(Calendar.YEAR) == caculateTimeCalendar.get(Calendar.YEAR)) {
				return true;
			}
		} else {
			new RuntimeException("don't know searchDateCondition = " + searchDateCondition);
		}
		// A suffix other than week, month or year ends here and returns false.
		return false;
	}

	/**
	 * Periods start at local midnight. The end is the start of the next period. An unknown
	 * condition returns {0, 0}, for which the calculator runs no day queries.
	 */
	public long[] getStartNEndTime() {
		long[] startTimeNEntTime = new long[2];

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if ("peakdayofthisweek".equals(searchDateCondition)) {
			// Calendar.SUNDAY is 1, so this steps back to Sunday, e.g. Wednesday (4) goes back 3
			// days.
			calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + 1);
			startTimeNEntTime[0] = calendar.getTimeInMillis();
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			startTimeNEntTime[1] = calendar.getTimeInMillis();
		} else if ("peakdayoflastweek".equals(searchDateCondition)) {
			// The Sunday one week earlier, e.g. Wednesday goes back 10 days.
			calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) - 7 + 1);
			startTimeNEntTime[0] = calendar.getTimeInMillis();
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			startTimeNEntTime[1] = calendar.getTimeInMillis();
		} else if ("peakdayofthismonth".equals(searchDateCondition)) {
			// Example: any day in March gives a start of 1 March 00:00 and an end of 1 April
			// 00:00.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startTimeNEntTime[0] = calendar.getTimeInMillis();
			calendar.add(Calendar.MONTH, 1);
			startTimeNEntTime[1] = calendar.getTimeInMillis();
		} else if ("peakdayoflastmonth".equals(searchDateCondition)) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// The day is set to 1 first, so moving the month never clamps a 31st.
			calendar.add(Calendar.MONTH, -1);
			startTimeNEntTime[0] = calendar.getTimeInMillis();
			// The end is the first day of the current month, so the period covers exactly last
			// month.
			calendar.add(Calendar.MONTH, 1);
			startTimeNEntTime[1] = calendar.getTimeInMillis();
		} else if ("peakdayofthisyear".equals(searchDateCondition)) {
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startTimeNEntTime[0] = calendar.getTimeInMillis();
			calendar.add(Calendar.YEAR, 1);
			startTimeNEntTime[1] = calendar.getTimeInMillis();
		} else if ("peakdayoflastyear".equals(searchDateCondition)) {
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// January 1 is set before the year is moved back, so the start is January 1 of the
			// previous year and the end is January 1 of this year.
			calendar.add(Calendar.YEAR, -1);
			startTimeNEntTime[0] = calendar.getTimeInMillis();
			calendar.add(Calendar.YEAR, 1);
			startTimeNEntTime[1] = calendar.getTimeInMillis();
		}
		return startTimeNEntTime;
	}
}
