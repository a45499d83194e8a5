/*
 * Static logging helpers that send each message to an SLF4J logger named after the class that
 * called the helper, writing throwables as their trimmed stack trace text. setCommonLogger routes
 * the CommonLogger callbacks to SLF4J loggers named by the caller string those callbacks receive.
 */
package com.draredor.view;

import jennifer.logger.CommonLogger;
import jennifer.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

	public static void trace(String msg) {
		LoggerFactory.getLogger(getCallersClassName()).trace(msg);
	}
	
	public static void debug(String msg) {
		LoggerFactory.getLogger(getCallersClassName()).debug(msg);
	}
	
	public static void info(String msg) {
    	LoggerFactory.getLogger(getCallersClassName()).info(msg);
	}
    
	public static void warn(Throwable t) {
    	LoggerFactory.getLogger(getCallersClassName()).warn(toString(t));
	}

	public static void warn(String text) {
		LoggerFactory.getLogger(getCallersClassName()).warn(text);
	}
	
	public static void error(Throwable t) {
    	LoggerFactory.getLogger(getCallersClassName()).error(toString(t));
	}

	public static void error(String text) {
		LoggerFactory.getLogger(getCallersClassName()).error(text);
	}

	public static Logger getLoggerFactory() {
		return LoggerFactory.getLogger(getCallersClassName());
	}
    
    private static String toString(Throwable t) {
    	return StringUtils.getStackTrace(t).trim();
    }

    /**
     * Index 3 skips getStackTrace, this method and the public LogUtil method, which lands on that
     * method's caller, so the public helpers must call this directly. If the lookup fails, the
     * name Unknown is used.
     */
    private static String getCallersClassName () {
        try {
            return Thread.currentThread().getStackTrace()[3].getClassName();
        } catch(Exception e) {
        	LoggerFactory.getLogger(LogUtil.class).error(toString(e));
        	return "Unknown";
        }
    }
    
    public static void setCommonLogger() {
    	CommonLogger.impl = new CommonLogger.Impl() {
    		@Override
			public void debug(String caller, String msg) {
				LoggerFactory.getLogger(caller).debug(msg);
			}
			
			@Override
			public void warn(String caller, String msg) {
				LoggerFactory.getLogger(caller).warn(msg);
			}
			
			@Override
			public void error(String caller, String msg) {
				LoggerFactory.getLogger(caller).error(msg);
			}
		};
    }
}
