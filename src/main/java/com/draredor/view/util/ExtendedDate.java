package com.draredor.view.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Date that prints as its time of day with milliseconds, "HH:mm:ss.SSS", the START_TIME column
 * of the profile text.
 */
public class ExtendedDate extends Date {
	private static final long serialVersionUID = 1L;

	public ExtendedDate(long time) {
		super(time);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("HH:mm:ss.SSS").format(this);
	}
}
