/*
 * Three fixed pattern strings, read through getPattern, for the year, the month and the time of
 * day down to milliseconds.
 */
package jennifer.enums;

/**
 * Date and time patterns for DateConvertor.getDateFormat(DateTimeFormatList).
 */
public enum DateTimeFormatList {
	YYYY("yyyy"),
	MM("MM"),
	HHMMSSSSS("HHmmssSSS");

	private final String pattern;

	DateTimeFormatList(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
