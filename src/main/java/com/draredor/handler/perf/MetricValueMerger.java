package com.draredor.handler.perf;

/**
 * Makes one value of the first length values, e.g. one 5-minute value of five 1-minute values.
 */
public interface MetricValueMerger {
	double merge(double[] values, int length);
}
