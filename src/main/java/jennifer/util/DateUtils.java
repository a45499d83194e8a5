package jennifer.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates from year, month (1 to 12) and day in the local time zone.
 */
public class DateUtils {
	/** 00:00 of the day. */
	public static Date compactDate(int year, int month, int day) {
		return compactDate(year, month, day, 0);
	}

	/** The hour of the day; hour 24 is 00:00 of the next day. */
	public static Date compactDate(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, 0, 0);
		return c.getTime();
	}

	/** 00:00 of the day, or with endOfDay its last millisecond. */
	public static Date compactDate(int year, int month, int day, boolean endOfDay) {
		Date start = compactDate(year, month, day, 0);
		return endOfDay ? new Date(compactDate(year, month, day, 24).getTime() - 1) : start;
	}

	/** The number of days in the month. */
	public static int getMaximum(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
