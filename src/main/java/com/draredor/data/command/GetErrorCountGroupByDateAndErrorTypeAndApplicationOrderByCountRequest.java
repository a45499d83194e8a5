package com.draredor.data.command;

import com.draredor.data.viewdata.TimeRangeViewData;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Counts only the hours within runningHourRange of each day, and keeps the countLimit largest
 * counts. Each filter map pairs an error type with an application name key.
 */
public class GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest implements Serializable {
	public final TimeRangeViewData timeRange;
	public final OidFilter oidFilter;
	public final TimeRangeViewData runningHourRange;
	public final int countLimit;
	public final List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmptyMap;

	public GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest(TimeRangeViewData timeRange, OidFilter oidFilter,
			TimeRangeViewData runningHourRange, int countLimit, List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmptyMap) {
		this.timeRange = timeRange;
		this.oidFilter = oidFilter;
		this.runningHourRange = runningHourRange;
		this.countLimit = countLimit;
		this.errorTypeWithApplicationNameKeyFilterOrEmptyMap = errorTypeWithApplicationNameKeyFilterOrEmptyMap;
	}
}
