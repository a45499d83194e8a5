/*
 * Immutable pair of a group key and the statistic for that group, printed through
 * ObjectToStringV2.
 */
package com.draredor.view.service;

import jennifer.util.ObjectToStringV2;

public class GroupedStatistic<G,S> {
	public final G group;
	public final S statistic;
	
	public GroupedStatistic(G group, S statistic) {
		this.group = group;
		this.statistic = statistic;
	}
	
	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
