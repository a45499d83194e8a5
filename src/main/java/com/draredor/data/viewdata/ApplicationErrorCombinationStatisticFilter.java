/*
 * Holds immutable filter parameters for application error combination statistics: an error type
 * that is 0 where none is given, and a grouping type.
 */
package com.draredor.data.viewdata;

import com.draredor.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;

public class ApplicationErrorCombinationStatisticFilter implements Serializable {
	public final short errorTypeOrZero;
	public final StatisticGroupingTypeDef groupingType;

	public ApplicationErrorCombinationStatisticFilter(short errorTypeOrZero, StatisticGroupingTypeDef groupingType) {
		this.errorTypeOrZero = errorTypeOrZero;
		this.groupingType = groupingType;
	}
}
