/*
 * Asks for error counts of one application, given by its name key, within timeRange and limited to
 * the objects oidFilter selects; serializable, fields fixed at construction.
 */
package com.draredor.data.command;

import com.draredor.data.viewdata.TimeRangeViewData;

import java.io.Serializable;

public class GetErrorCountForOneApplicationRequest implements Serializable {
	public final TimeRangeViewData timeRange;
	public final OidFilter oidFilter;
	public final int applicationNameKey;

	public GetErrorCountForOneApplicationRequest(TimeRangeViewData timeRange, OidFilter oidFilter, int applicationNameKey) {
		this.timeRange = timeRange;
		this.oidFilter = oidFilter;
		this.applicationNameKey = applicationNameKey;
	}
}
