/*
 * Sums per-minute daily statistics of application objects across domains, then folds the minute
 * sums into interval buckets. get checks the range and metric, then handles one domain at a time:
 * it sends a request for each date and oid, and only after all of them are sent does it wait on
 * each future. Each day's minute values are added by accumulate into one per-minute array that all
 * domains share. mergeParts then cuts that array into interval-sized slices and reduces each slice
 * with the merger chosen for the metric.
 */
package com.draredor.view.service;

import com.draredor.data.util.Assertion;
import com.draredor.data.viewdata.DailyObjectStatisticKey;
import com.draredor.data.viewdata.OTypeOidPairViewData;
import com.draredor.data.viewdata.TimeRangeViewData;
import com.draredor.handler.perf.DbSearchUtil;
import com.draredor.handler.perf.MetricValueMerger;
import com.draredor.handler.perf.MetricValueMergerFactory;
import com.draredor.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.def.MxDef;
import jennifer.util.DateUtil;
import jennifer.util.Pair;

public class GetObjectStatisticService {

	/**
	 * Metric ids that assertAllowedMetrics accepts; any other id fails the check at the start of
	 * get.
	 */
	private static final HashSet<Short> ALLOWED_METRICS = new HashSet<Short>(Arrays.asList(
			MxDef.service_count,
			MxDef.visit_day,
			MxDef.visit_hour,
			MxDef.concurrent_user,
			MxDef.service_rate,
			MxDef.active_service,
			MxDef.active_user
	));
	
	/**
	 * 
	 * @param range start and end time must be multiples of 60000
	 * @param interval must be multiple of 60000
	 * @param otype must be application otype
	 * @param domainToOids list of application oid of otype, grouped by domain
	 * @param metricId must be one of ALLOWED_METRICS
	 * @return double array of size range / interval. 
	 * @throws DataServerException
	 */
	public double[] get(TimeRangeViewData range, long interval, 
			byte otype, 
			Map<Short, Set<java.lang.Integer>> domainToOids, 
			short metricId) 
			throws DataServerException {
		long duration = range.endTime - range.startTime;
		// Caps the span at 2678400000 ms, which is 31 days of 86400000 ms each.
		Assertion.check(duration <= 2678400000L);
		Assertion.check(interval % 60000L == 0);
		Assertion.check(range.startTime % 60000L == 0);
		Assertion.check(range.endTime % 60000L == 0);
		assertAllowedMetrics(metricId);
		
		// One slot per minute of the range; for example, a one-hour range gives 60 slots.
		double[] sumForEachMinutes = new double[(int) (duration/60000L)];
		for (Short domainId: domainToOids.keySet()) {
			// Futures are gathered first so that every request for the domain is in flight before
			// any get() blocks.
			List<Pair<String, ViewDataResponseFuture<double[]>>> dateAndFutureList = new ArrayList<Pair<String, ViewDataResponseFuture<double[]>>>();
			for (String dateString: DbSearchUtil.getDateStrings(range.startTime, range.endTime)) {
				for (int oid: domainToOids.get(domainId)) {
					dateAndFutureList.add(Pair.create(dateString, send(domainId, otype, oid, dateString, metricId)));
				}
			}
			for (Pair<String, ViewDataResponseFuture<double[]>> pair: dateAndFutureList) {
				accumulate(pair.v1, pair.v2.get(), sumForEachMinutes, range.startTime);
			}
		}
		MetricValueMerger merger = MetricValueMergerFactory.get(metricId);
		// The interval becomes minutes per bucket; for example, a 300000 ms interval over 60 slots
		// gives 5-minute parts and 12 results.
		return mergeParts(sumForEachMinutes, (int)(interval/60000L), merger);
	}
	
	void assertAllowedMetrics(short metricId) {
		Assertion.check(ALLOWED_METRICS.contains(metricId));
	}
	
	private static ViewDataResponseFuture<double[]> send(short domain, byte otype, int oid, String dateString, short metricId) throws DataServerException {
		DailyObjectStatisticKey param = new DailyObjectStatisticKey(new OTypeOidPairViewData(otype, oid), dateString, metricId);
		return ViewDataIOCommandCaller.send(domain, (short) 550, (byte) 65, param);
	}

	
	/**
	 * Index i of a day's array is the minute i after that day's start. Values of -1 are skipped,
	 * and so are minutes before targetStartTime or past the end of target. For example, with the
	 * day starting at 00:00 and the target at 00:10, i = 15 lands in slot 5.
	 */
	static void accumulate(String dayString, double[] oneDayStatistic, double[] target, long targetStartTime) {
		long dayStart = DateUtil.getDayStart(dayString);
		for (int i = 0; i < oneDayStatistic.length; i++) {
			double value = oneDayStatistic[i];
			if (value != -1) {
				long valueTime = dayStart + i * 60000L;
				if (targetStartTime <= valueTime) {
					int indexInTarget = (int)((valueTime - targetStartTime) / 60000L);
					if (indexInTarget < target.length) {
						target[indexInTarget] += value;
					}
				}
			}
		}
	}
	
	static double[] mergeParts(double[] array, int partLength, MetricValueMerger merger) {
		// Integer division drops trailing minutes that do not fill a whole part; for example, 65
		// slots with parts of 10 give 6 results.
		double[] merged = new double[array.length/partLength];
		for (int i = 0; i < merged.length; i++) {
			merged[i] = merge(array, i * partLength, (i + 1) * partLength, merger);
		}
		return merged;
	}
	
	/**
	 * Copies the slice from start up to end (end excluded) and hands it, with its length, to the
	 * merger.
	 */
	private static double merge(double[] array, int start, int end, MetricValueMerger merger) {
		double[] subArray = new double[end-start];
		System.arraycopy(array, start, subArray, 0, (end-start));
		return merger.merge(subArray, subArray.length);
	}
}
