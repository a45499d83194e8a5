package com.draredor.view.adapter.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the adapter and plug-in side. Everything goes to the one logger named after this class,
 * which LogbackFilter keeps out of the filtered appender.
 */
public class LogUtil {
	private static final Logger logger = LoggerFactory.getLogger(LogUtil.class);

	public static void warn(String text) {
		logger.warn(text);
	}
}
