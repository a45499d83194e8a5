/*
 * Builds raw application, remote-call and metric values, merges them with the merger singletons
 * and checks the derived averages, standard deviations and maxima, along with the -1 results when
 * there is nothing to average. The last test also checks which merger MetricValueMergerFactory
 * hands out for three MxDef metrics.
 */
package com.draredor.handler.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.draredor.data.record.ApplicationStatistic;
import com.draredor.data.record.ApplicationStatisticMerger;
import com.draredor.data.record.RemoteCallStatistic;
import com.draredor.data.record.RemoteCallStatisticMerger;

import jennifer.def.MxDef;

import org.junit.Test;

/**
 * The sums, maxima and averages the statistics pages print.
 */
public class StatisticRulesTest {

	@Test
	public void applicationStatisticsMergeIntoAverages() {
		ApplicationStatistic a = new ApplicationStatistic();
		a.applicationNameKey = 5;
		a.callCount = 2;
		a.responseTimeSum = 300;
		// Two calls of 100 and 200 ms give a sum of 300 and a square sum of 50000.
		a.responseTimeSquareSum = 100 * 100 + 200 * 200;
		a.maxResponseTime = 200;
		a.sqlTimeSum = 40;
		a.frontEndMeasureCount = 1;
		a.frontEndTimeSum = 90;
		ApplicationStatistic empty = new ApplicationStatistic();

		// Merging with an empty statistic leaves a's numbers unchanged, so the averages below come
		// from a alone.
		ExtendedApplicationStatistic merged = new ExtendedApplicationStatistic(ApplicationStatisticMerger.INSTANCE.merge(a, empty));
		assertEquals(5, merged.original.applicationNameKey);
		assertEquals(2, merged.original.callCount);
		assertEquals(200, merged.original.maxResponseTime);
		// 300 / 2 calls = 150.
		assertEquals(150, merged.responseTimeOrN1, 0);
		// sqrt(50000 / 2 - 150²) = sqrt(25000 - 22500) = 50.
		assertEquals(50, merged.responseTimeStandardDeviationOrN1, 1e-9);
		assertEquals(20, merged.sqlTimePerTransactionOrN1, 0);
		// The front-end time is divided by frontEndMeasureCount (1), not by callCount, so it stays
		// 90.
		assertEquals(90, merged.frontEndTimePerTransactionOrN1, 0);

		ExtendedApplicationStatistic none = new ExtendedApplicationStatistic(ApplicationStatisticMerger.INSTANCE.merge(empty, empty));
		// With no calls at all, the maximum and every average fall back to -1 rather than 0 or
		// NaN.
		assertEquals(-1, none.original.maxResponseTime);
		assertEquals(-1, none.responseTimeOrN1, 0);
		assertEquals(-1, none.responseTimeStandardDeviationOrN1, 0);
		assertEquals(-1, none.frontEndNetworkTimePerTransactionOrN1, 0);
	}

	@Test
	public void remoteCallStatisticsMergeIntoAverages() {
		RemoteCallStatistic a = new RemoteCallStatistic();
		a.value.callCount = 3;
		a.value.failureCount = 1;
		a.value.responseTimeSum = 30;
		a.value.responseTimeSquareSum = 300;
		a.value.maxResponseTimeOrN1 = 10;
		RemoteCallStatistic b = new RemoteCallStatistic();
		b.value.callCount = 1;
		b.value.responseTimeSum = 50;
		b.value.responseTimeSquareSum = 2500;
		b.value.maxResponseTimeOrN1 = 50;

		// The counts are summed (3 + 1 calls, 1 failure) and the maximum is the larger one, 50.
		ExtendedRemoteCallStatistic merged = new ExtendedRemoteCallStatistic(RemoteCallStatisticMerger.INSTANCE.merge(a, b));
		assertEquals(4, merged.original.value.callCount);
		assertEquals(1, merged.original.value.failureCount);
		assertEquals(50, merged.original.value.maxResponseTimeOrN1);
		// (30 + 50) / 4 calls = 20.
		assertEquals(20, merged.responseTimeOrN1, 0);
		// The square sums add up to 2800, so the deviation is sqrt(700 - 20²) = sqrt(300).
		assertEquals(Math.sqrt(2800 / 4.0 - 400), merged.responseTimeStandardDeviationOrN1, 1e-9);
		assertEquals(-1, new ExtendedRemoteCallStatistic(new RemoteCallStatistic()).responseTimeOrN1, 0);
	}

	@Test
	public void metricValuesMergeBySum_AverageOrMaximum() {
		double[] values = { 1, 4, 7, 100 };
		// Only the first count entries are merged, so 100 is ignored: 1 + 4 + 7 = 12, average 4,
		// maximum 7.
		assertEquals(12, MetricValueMergers.SUM.merge(values, 3), 0);
		assertEquals(4, MetricValueMergers.AVG.merge(values, 3), 0);
		assertEquals(7, MetricValueMergers.MAX.merge(values, 3), 0);
		// With count 0 the sum is 0, but the average and the maximum give -1.
		assertEquals(0, MetricValueMergers.SUM.merge(values, 0), 0);
		assertEquals(-1, MetricValueMergers.AVG.merge(values, 0), 0);
		assertEquals(-1, MetricValueMergers.MAX.merge(values, 0), 0);

		assertSame(MetricValueMergers.SUM, MetricValueMergerFactory.get(MxDef.service_count));
		assertSame(MetricValueMergers.MAX, MetricValueMergerFactory.get(MxDef.max_tps));
		assertSame(MetricValueMergers.AVG, MetricValueMergerFactory.get(MxDef.service_time));
	}
}
