package com.draredor.handler.perf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jennifer.def.MxDef;

/**
 * How the values of a metric add up over time: counts of things that happened are summed, the
 * maxima keep the largest value, and every other metric (levels, rates, times) is averaged.
 */
public class MetricValueMergerFactory {
	private static final Set<Short> SUMMED = new HashSet<Short>(Arrays.asList(MxDef.service_count, MxDef.service_err_count,
			MxDef.service_slow_count, MxDef.error_count, MxDef.sql_count, MxDef.externalcall_count, MxDef.fetch_count,
			MxDef.frontend_measure_count, MxDef.event_count, MxDef.event_normal_count, MxDef.event_warning_count,
			MxDef.event_fatal_count, MxDef.gc_count));
	private static final Set<Short> MAXIMA = new HashSet<Short>(Arrays.asList(MxDef.max_tps, MxDef.max_db_pool_active_count));

	public static MetricValueMerger get(short metricId) {
		if (SUMMED.contains(metricId)) {
			return MetricValueMergers.SUM;
		}
		if (MAXIMA.contains(metricId)) {
			return MetricValueMergers.MAX;
		}
		return MetricValueMergers.AVG;
	}
}
