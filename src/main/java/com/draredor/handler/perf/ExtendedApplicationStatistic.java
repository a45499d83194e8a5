/*
 * Wraps an ApplicationStatistic and computes, once in the constructor, each average and the
 * response time standard deviation from its sums and counts, using two static helpers that
 * ExtendedRemoteCallStatistic also calls.
 */
package com.draredor.handler.perf;

import com.draredor.data.record.ApplicationStatistic;

/**
 * An application statistic with its averages per transaction: over all calls, the front-end
 * ones over the calls measured in the browser. An average without calls is -1.
 */
public class ExtendedApplicationStatistic {
	public final ApplicationStatistic original;
	public final double responseTimeOrN1;
	public final double responseTimeStandardDeviationOrN1;
	public final double sqlCountPerTransactionOrN1;
	public final double sqlTimePerTransactionOrN1;
	public final double externalCallCountPerTransactionOrN1;
	public final double externalCallTimePerTransactionOrN1;
	public final double fetchTimePerTransactionOrN1;
	public final double cpuTimePerTransactionOrN1;
	public final double methodTimePerTransactionOrN1;
	public final double frontEndTimePerTransactionOrN1;
	public final double frontEndNetworkTimePerTransactionOrN1;

	public ExtendedApplicationStatistic(ApplicationStatistic s) {
		this.original = s;
		this.responseTimeOrN1 = averageOrN1(s.responseTimeSum, s.callCount);
		this.responseTimeStandardDeviationOrN1 = standardDeviationOrN1(s.responseTimeSum, s.responseTimeSquareSum, s.callCount);
		this.sqlCountPerTransactionOrN1 = averageOrN1(s.sqlCountSum, s.callCount);
		this.sqlTimePerTransactionOrN1 = averageOrN1(s.sqlTimeSum, s.callCount);
		this.externalCallCountPerTransactionOrN1 = averageOrN1(s.externalCallCountSum, s.callCount);
		this.externalCallTimePerTransactionOrN1 = averageOrN1(s.externalCallTimeSum, s.callCount);
		this.fetchTimePerTransactionOrN1 = averageOrN1(s.fetchTimeSum, s.callCount);
		this.cpuTimePerTransactionOrN1 = averageOrN1(s.cpuTimeSum, s.callCount);
		this.methodTimePerTransactionOrN1 = averageOrN1(s.methodTimeSum, s.callCount);
		// Front-end averages divide by frontEndMeasureCount, not callCount, so 10 calls with 4
		// measured and a sum of 2000 give 500.
		this.frontEndTimePerTransactionOrN1 = averageOrN1(s.frontEndTimeSum, s.frontEndMeasureCount);
		this.frontEndNetworkTimePerTransactionOrN1 = averageOrN1(s.frontEndNetworkTimeSum, s.frontEndMeasureCount);
	}

	/**
	 * Divides in double; count 0 gives -1 rather than NaN or Infinity, and e.g. sum 300 with count
	 * 4 gives 75.
	 */
	static double averageOrN1(double sum, int count) {
		return count == 0 ? -1 : sum / count;
	}

	static double standardDeviationOrN1(double sum, double squareSum, int count) {
		if (count == 0) {
			return -1;
		}
		double mean = sum / count;
		// Population standard deviation as the mean of squares minus the squared mean; max(0, ...)
		// keeps a tiny negative from rounding out of sqrt. E.g. values 10 and 20: sum 30,
		// squareSum 500, count 2, mean 15, 250 - 225 = 25, result 5.
		return Math.sqrt(Math.max(0, squareSum / count - mean * mean));
	}
}
