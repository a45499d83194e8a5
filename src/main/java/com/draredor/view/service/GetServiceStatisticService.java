/*
 * Builds a grouped statistic service that groups NameAndStatistic items by name, puts items with a
 * null name under "Unknown", and takes each item's statistic as the value to group; merger and
 * finalExtender are passed on to GetGroupedStatisticService unchanged.
 */
package com.draredor.view.service;

import com.draredor.data.record.Merger;
import com.draredor.data.viewdata.NameAndStatistic;

import jennifer.util.Function;

class GetServiceStatisticService {

	static <O,A,T> IncrementalListSearchService<GroupedStatistic<String, A>, T> 
		create(IncrementalCommandCode code, Merger<O> merger, 
				Function<O, A> finalExtender) {
		return GetGroupedStatisticService.create(code, new Function<NameAndStatistic<O>, String>() {
			@Override
			public String get(NameAndStatistic<O> item) {
				return item.nameOrNull != null? item.nameOrNull: "Unknown";
			}
		}, new Function<NameAndStatistic<O>, O>() {
			@Override
			public O get(NameAndStatistic<O> item) {
				return item.statistic;
			}
		}, merger, finalExtender);
	}
}
