/*
 * Finds, for each registered search condition, the day in its time range with the highest metric
 * value, and hands out that day's start time. Callers register conditions through
 * requestNGetZeroOrStartNEndTime, which returns 0 until calculatePeakdate fills the peak date. On
 * the first calculatePeakdate call of a new day, outdated peak dates are cleared and conditions
 * unrequested for over a day are dropped. Then each condition without a peak date is computed from
 * day-by-day metric queries.
 */
package com.draredor.view.cache.peak;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.perf.DBSearchService;

import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jennifer.lang.DOUBLES;
import jennifer.lang.TLIST;

import org.springframework.web.context.WebApplicationContext;

public class PeakDateCalculator {

	private static PeakDateCalculator peakDateCalculator;

	private long lastCheckValidTime = System.currentTimeMillis();

	private ConcurrentMap<String, SearchCondition> peakDateSearchConditionMap = new ConcurrentHashMap<String, SearchCondition>();

	private DBSearchService dbSearchService;

	/**
	 * Creates the single instance on the first call; later calls ignore the context passed in.
	 */
	public static PeakDateCalculator getInstance(WebApplicationContext webApplicationContext) {
		if (peakDateCalculator == null) {
			peakDateCalculator = new PeakDateCalculator(webApplicationContext);
		}
		return peakDateCalculator;
	}

	private PeakDateCalculator(WebApplicationContext webApplicationContext) {
		dbSearchService = webApplicationContext.getBean(DBSearchService.class);
	}

	public void calculatePeakdate() throws DataServerException {
		if (isLastCheckTimeDiffDay()) {
			// Peak dates are cleared before the stale check, which skips conditions without a peak
			// date, so a condition just cleared stays and is refilled below.
			checkValidAfterDeletePeakDate();
			checkValidAfterDeleteSearchCondition();
		}
		findEmptyPeakDateAndPut();
	}

	public long requestNGetZeroOrStartNEndTime(short domainId, int oid, short mxid, String searchDateCondition) {
		SearchCondition searchCondition = new SearchCondition(domainId, oid, mxid, searchDateCondition);
		// putIfAbsent followed by get makes every caller with the same key use one stored
		// condition; the new object is dropped when one already exists.
		peakDateSearchConditionMap.putIfAbsent(searchCondition.getKey(), searchCondition);

		searchCondition = peakDateSearchConditionMap.get(searchCondition.getKey());

		if (searchCondition.emptyPeakDate()) {
			return 0;
		} else {
			// Also refreshes the peak date's last request time, which keeps the condition out of
			// the one-day stale removal.
			return searchCondition.getPeakDate().requestStartTime();
		}
	}

	/**
	 * Compares only the day of year and moves lastCheckValidTime to now when it differs, so it
	 * answers true once per day change.
	 */
	private boolean isLastCheckTimeDiffDay() {
		Calendar nowCalendar = Calendar.getInstance();
		Calendar lastCheckTimeCalendar = (Calendar)nowCalendar.clone();
		lastCheckTimeCalendar.setTimeInMillis(lastCheckValidTime);
		if (nowCalendar.get(Calendar.DAY_OF_YEAR) != lastCheckTimeCalendar.get(Calendar.DAY_OF_YEAR)) {
			lastCheckValidTime = System.currentTimeMillis();

			return true;
		}
		return false;
	}

	/**
	 * 최근하루동안 사용못한 PeakDate 제거
	 */
	private void checkValidAfterDeleteSearchCondition() {
		Iterator<SearchCondition> searchConditionIterator = peakDateSearchConditionMap.values().iterator();
		while (searchConditionIterator.hasNext()) {
			SearchCondition searchCondition = searchConditionIterator.next();

			PeakDate peakDate = searchCondition.getPeakDate();
			if (peakDate != null) {
				if (System.currentTimeMillis() - peakDate.getLastRequestTime() > 1000 * 60 * 60 * 24) {
					peakDateSearchConditionMap.remove(searchCondition.getKey());
				}
			}
		}
	}

	/**
	 * PeakDate 유효기간 만료 (조회조건 기간은 매일 변하지만 조회한 기간이 이번주, 저번주가 아닌경우가 있어서)
	 */
	private void checkValidAfterDeletePeakDate() {
		Iterator<SearchCondition> searchConditionIterator = peakDateSearchConditionMap.values().iterator();
		while (searchConditionIterator.hasNext()) {
			SearchCondition searchCondition = searchConditionIterator.next();

			if (!searchCondition.emptyPeakDate() && searchCondition.isSameTimeCondition() == false) {
				searchCondition.removePeakDate();
			}
		}
	}

	/**
	 * 현재 PeakDate가 비어있는 searchCondition을 찾아서 그 기간의 메트릭을 조회하여 PeakDate를 채운다.
	 *
	 * 매트릭의 -1값이 아닌 값중 가장 큰 값에 해당하는 날짜를 뽑는다.
	 *
	 * @throws DataServerException
	 */
	private void findEmptyPeakDateAndPut() throws DataServerException {
		Iterator<SearchCondition> searchConditionIterator = peakDateSearchConditionMap.values().iterator();
		while (searchConditionIterator.hasNext()) {
			SearchCondition searchCondition = searchConditionIterator.next();

			if (searchCondition.emptyPeakDate() == false) {
				continue;
			}
			short domainId = searchCondition.getDomainId();
			long[] startTimeNEntTime = searchCondition.getStartNEndTime();
			short mxid = searchCondition.getMxid();
			int oid = searchCondition.getOid();
			int[] oids = new int[] { oid };

			double maxValue = 0;
			int dateCount = 0;
			int maxDateIndex = 0;
			// Steps one whole day at a time while a full day fits in the range. A seven-day range
			// gives seven queries, with dateCount 0 to 6; a range shorter than a day gives none
			// and leaves index 0.
			for (long startTime = startTimeNEntTime[0]; startTime <= (startTimeNEntTime[1] - (1000 * 60 * 60 * 24)); startTime += (1000 * 60 * 60 * 24)) {
				long endTime = startTime + 1000 * 60 * 60 * 24;
				TLIST tlist = dbSearchService.findMetricsData(domainId, startTime, endTime, 5L, (byte)1, oids, mxid).get();
				DOUBLES data = (DOUBLES)((TLIST)((TLIST)tlist.get(0)).get(0)).get(0);

				int length = data.length();
				for (int i = 0; i < length; i++) {
					// Strict comparison against a maximum starting at 0 keeps the earliest day on
					// ties and never picks a value of 0 or less, such as -1. If no value is above
					// 0, the first day wins.
					if (maxValue < data.get(i)) {
						maxValue = data.get(i);
						maxDateIndex = dateCount;
					}
				}
				dateCount++;
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTimeNEntTime[0]);
			// The peak day is the range start plus the winning index: a Monday start with index 3
			// gives Thursday, spanning to Friday.
			calendar.add(Calendar.DATE, maxDateIndex);
			searchCondition.setPeakDate(new PeakDate(calendar));
		}

	}

}
