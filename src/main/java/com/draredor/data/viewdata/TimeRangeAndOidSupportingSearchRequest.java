/*
 * Generic immutable request pairing a search-specific filter of any type F with the shared time
 * range and oid filter.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class TimeRangeAndOidSupportingSearchRequest<F> implements Serializable {
	public final F filter;
	public final TimeRangeAndOidFilter timeRangeAndOidFilter;

	public TimeRangeAndOidSupportingSearchRequest(F filter, TimeRangeAndOidFilter timeRangeAndOidFilter) {
		this.filter = filter;
		this.timeRangeAndOidFilter = timeRangeAndOidFilter;
	}
}
