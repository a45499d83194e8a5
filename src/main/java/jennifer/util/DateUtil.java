package jennifer.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as text in the local time zone.
 */
public class DateUtil {
	/** e.g. "2024-01-31 13:05:09". */
	public static String getTimestampString(long time) {
		return getTimestampString(time, false);
	}

	/** With millis, e.g. "2024-01-31 13:05:09.042". */
	public static String getTimestampString(long time, boolean millis) {
		return new SimpleDateFormat(millis ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** The day of the time, e.g. "20240131". */
	public static String getYYYYMMDD(long time) {
		return DateConvertor.getDateFormat(time);
	}

	/** The time of 00:00 of the day "yyyyMMdd". */
	public static long getDayStart(String yyyyMMdd) {
		return DateConvertor.convertToDate(yyyyMMdd).getTime();
	}
}
