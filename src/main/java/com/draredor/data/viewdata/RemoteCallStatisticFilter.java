/*
 * Immutable, serializable filter holding an int remote call name key, which its name says may be
 * zero, and a StatisticGroupingTypeDef grouping type.
 */
package com.draredor.data.viewdata;

import com.draredor.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;

public class RemoteCallStatisticFilter implements Serializable {
	public final int remoteCallNameKeyOrZero;
	public final StatisticGroupingTypeDef groupingType;

	public RemoteCallStatisticFilter(int remoteCallNameKeyOrZero, StatisticGroupingTypeDef groupingType) {
		this.remoteCallNameKeyOrZero = remoteCallNameKeyOrZero;
		this.groupingType = groupingType;
	}
}
