/*
 * Holds immutable filter parameters for application statistics: an application name key that is 0
 * where none is given, and a grouping type.
 */
package com.draredor.data.viewdata;

import com.draredor.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;

public class ApplicationStatisticFilter implements Serializable {
	public final int applicationNameKeyOrZero;
	public final StatisticGroupingTypeDef groupingType;

	public ApplicationStatisticFilter(int applicationNameKeyOrZero, StatisticGroupingTypeDef groupingType) {
		this.applicationNameKeyOrZero = applicationNameKeyOrZero;
		this.groupingType = groupingType;
	}
}
