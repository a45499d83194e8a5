/*
 * Immutable, serializable filter of a time range, one otype for all oids, and a map from short
 * domain id to a set of oids, so no oid repeats within a domain.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The oids to search, grouped by domain id.
 */
public class TimeRangeAndOidFilter implements Serializable {
	public final TimeRangeViewData timeRange;
	public final byte otype;
	public final Map<Short, Set<Integer>> domainOidPairs;

	public TimeRangeAndOidFilter(TimeRangeViewData timeRange, byte otype, Map<Short, Set<Integer>> domainOidPairs) {
		this.timeRange = timeRange;
		this.otype = otype;
		this.domainOidPairs = domainOidPairs;
	}
}
