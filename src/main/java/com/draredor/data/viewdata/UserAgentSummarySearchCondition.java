/*
 * Immutable, serializable condition of a time range, a filter type byte and a list of integer
 * target filters, all stored as passed to the constructor.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class UserAgentSummarySearchCondition implements Serializable {
	public final TimeRangeViewData timeRange;
	public final byte filterType;
	public final List<Integer> targetFilters;

	public UserAgentSummarySearchCondition(TimeRangeViewData timeRange, byte filterType, List<Integer> targetFilters) {
		this.timeRange = timeRange;
		this.filterType = filterType;
		this.targetFilters = targetFilters;
	}
}
