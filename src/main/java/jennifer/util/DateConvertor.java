package jennifer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jennifer.enums.DateTimeFormatList;

/**
 * Day strings of the form yyyyMMdd in the local time zone, as the data server's daily stores
 * are keyed, and the fields of the current time.
 */
public class DateConvertor {
	private static final String DAY = "yyyyMMdd";

	/** Today, e.g. "20240131". */
	public static String getDateFormat() {
		return getDateFormat(new Date());
	}

	public static String getDateFormat(long time) {
		return getDateFormat(new Date(time));
	}

	public static String getDateFormat(Date date) {
		return new SimpleDateFormat(DAY).format(date);
	}

	/** The current time in the given format, e.g. MM gives "03" in March. */
	public static String getDateFormat(DateTimeFormatList format) {
		return new SimpleDateFormat(format.getPattern()).format(new Date());
	}

	/** The start (00:00) of the day "yyyyMMdd". */
	public static Date getDateFormat(String day) {
		return convertToDate(day);
	}

	/** The start (00:00) of the day "yyyyMMdd"; text that is not such a day throws IllegalArgumentException. */
	public static Date convertToDate(String day) {
		SimpleDateFormat f = new SimpleDateFormat(DAY);
		f.setLenient(false);
		try {
			return f.parse(day);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a yyyyMMdd day: " + day);
		}
	}
}
