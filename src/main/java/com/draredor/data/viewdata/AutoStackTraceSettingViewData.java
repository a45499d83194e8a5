package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * Stack traces are collected from transactions running longer than collectThreshold ms, every
 * collectInterval ms, at most maxCollectCount times. instanceOidOrN1 is -1 for the domain limit.
 */
public class AutoStackTraceSettingViewData implements Serializable {
	public final int instanceOidOrN1;
	public final long collectThreshold;
	public final long collectInterval;
	public final int maxCollectCount;

	public AutoStackTraceSettingViewData(int instanceOidOrN1, long collectThreshold, long collectInterval, int maxCollectCount) {
		this.instanceOidOrN1 = instanceOidOrN1;
		this.collectThreshold = collectThreshold;
		this.collectInterval = collectInterval;
		this.maxCollectCount = maxCollectCount;
	}
}
