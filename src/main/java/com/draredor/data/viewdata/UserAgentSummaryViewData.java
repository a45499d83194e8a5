package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * The calls of one user agent (browser, OS and device).
 */
public class UserAgentSummaryViewData implements Serializable {
	public int userAgentHash;
	public String browser;
	public String browserVersion;
	public String os;
	public String osVersion;
	public String device;
	public Statistics statistics;

	public static class Statistics implements Serializable {
		public long hitSum;
		public long responseTimeSum;
	}
}
