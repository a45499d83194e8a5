/*
 * Holds immutable filter parameters that select application-to-remote-call statistics by
 * application name key, remote call name key and grouping type.
 */
package com.draredor.data.viewdata;

import com.draredor.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;

/**
 * A key of 0 means no filter on that side.
 */
public class ApplicationToRemoteCallStatisticFilter implements Serializable {
	public final int applicationNameKeyOrZero;
	public final int remoteCallNameKeyOrZero;
	public final StatisticGroupingTypeDef groupingType;

	/**
	 * None of the arguments is checked, so a null groupingType is stored as it is.
	 */
	public ApplicationToRemoteCallStatisticFilter(int applicationNameKeyOrZero, int remoteCallNameKeyOrZero, StatisticGroupingTypeDef groupingType) {
		this.applicationNameKeyOrZero = applicationNameKeyOrZero;
		this.remoteCallNameKeyOrZero = remoteCallNameKeyOrZero;
		this.groupingType = groupingType;
	}
}
