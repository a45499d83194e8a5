/*
 * Asks for counts of one error type within timeRange, limited to the objects oidFilter selects;
 * serializable, fields fixed at construction.
 */
package com.draredor.data.command;

import com.draredor.data.viewdata.TimeRangeViewData;

import java.io.Serializable;

public class GetErrorCountForOneErrorTypeRequest implements Serializable {
	public final TimeRangeViewData timeRange;
	public final OidFilter oidFilter;
	public final short errorType;

	public GetErrorCountForOneErrorTypeRequest(TimeRangeViewData timeRange, OidFilter oidFilter, short errorType) {
		this.timeRange = timeRange;
		this.oidFilter = oidFilter;
		this.errorType = errorType;
	}
}
