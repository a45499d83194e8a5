/*
 * Lists the local-time day strings that a millisecond range covers, one per calendar day.
 */
package com.draredor.handler.perf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbSearchUtil {
	/**
	 * The days (yyyyMMdd, local time) that the range [startTime, endTime) touches, in order.
	 */
	public static List<String> getDateStrings(long startTime, long endTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(startTime);
		// Starts from local midnight; the loop stops before endTime, so a 14:00 start and an end
		// at midnight two days later give two days.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		List<String> r = new ArrayList<String>();
		while (day.getTimeInMillis() < endTime) {
			r.add(format.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
		return r;
	}
}
