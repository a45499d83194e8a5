/*
 * Holds total CPU usage, with an optional breakdown into wait, nice, user and system parts.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * CPU usage as fractions of 1.
 */
public class CpuUsageViewData implements Serializable {
	public double total;
	/**
	 * Check this for null before reading the separate parts.
	 */
	public Separated separatedOrNull;

	public static class Separated implements Serializable {
		public double wait;
		public double nice;
		public double user;
		public double sys;
	}
}
