package com.draredor.data.core;

import com.draredor.view.constant.RealtimeMetrics;

/**
 * Events of a metric can be raised every second only for the metrics collected every second, the
 * realtime metrics of the object's kind (otype 1 instance, 2 business, else domain).
 */
public class SecondUnitMetricEventGenerator {
	public static boolean isGeneratable(byte otype, short metricId) {
		String type = otype == 1 ? "instance" : otype == 2 ? "business" : "domain";
		return RealtimeMetrics.isInclude(type, metricId);
	}
}
