/*
 * Three merge strategies over the first length entries of an array; AVG reuses SUM, and MAX scans
 * from the first entry.
 */
package com.draredor.handler.perf;

/**
 * AVG and MAX give -1 (no value) for no values, SUM gives 0.
 */
public enum MetricValueMergers implements MetricValueMerger {
	SUM {
		@Override
		public double merge(double[] values, int length) {
			double sum = 0;
			for (int i = 0; i < length; i++) {
				sum += values[i];
			}
			return sum;
		}
	},
	AVG {
		@Override
		public double merge(double[] values, int length) {
			// E.g. values 2, 4, 9 with length 2 give 3, since entries past length are ignored.
			return length == 0 ? -1 : SUM.merge(values, length) / length;
		}
	},
	MAX {
		@Override
		public double merge(double[] values, int length) {
			if (length == 0) {
				return -1;
			}
			double max = values[0];
			for (int i = 1; i < length; i++) {
				max = Math.max(max, values[i]);
			}
			return max;
		}
	}
}
