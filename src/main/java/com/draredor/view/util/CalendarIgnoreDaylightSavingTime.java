package com.draredor.view.util;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Local calendar times that keep the zone's standard offset all year, so every day is 24 hours
 * long and an hour never repeats or goes missing at a daylight saving change. Months are 1 to 12.
 */
public class CalendarIgnoreDaylightSavingTime {

	private static Calendar calendar() {
		return Calendar.getInstance(new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), "standard"));
	}

	public static long getDayStartTime(int year, int month, int day) {
		return getDayStartTime(year, month, day, 0);
	}

	public static long getDayStartTime(int year, int month, int day, int hour) {
		Calendar c = calendar();
		c.clear();
		c.set(year, month - 1, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	public static long getTodayStartTime() {
		Calendar c = calendar();
		return getDayStartTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The hour of the day, 0 to 23, of the given time.
	 */
	public static int getHour(long time) {
		Calendar c = calendar();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getCurrentHour() {
		return calendar().get(Calendar.HOUR_OF_DAY);
	}

	public static int getCurrentMinute() {
		return calendar().get(Calendar.MINUTE);
	}
}
