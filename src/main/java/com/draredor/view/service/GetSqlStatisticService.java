/*
 * Holds one shared incremental service for remote-call statistics grouped by name. It uses command
 * level1 740, with second-level code 1 to create a session and 2 to fetch pages. Results are
 * merged with RemoteCallStatisticMerger, and each result is wrapped in an
 * ExtendedRemoteCallStatistic.
 */
package com.draredor.view.service;

import com.draredor.data.record.RemoteCallStatistic;
import com.draredor.data.record.RemoteCallStatisticMerger;
import com.draredor.data.viewdata.RemoteCallStatisticFilter;
import com.draredor.handler.perf.ExtendedRemoteCallStatistic;

import jennifer.util.Function;

class GetSqlStatisticService {

	static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>, RemoteCallStatisticFilter> INSTANCE = 
			GetServiceStatisticService.create(new IncrementalCommandCode((short) 740,
					(byte) 1,
					(byte) 2),
					RemoteCallStatisticMerger.INSTANCE, 
					new Function<RemoteCallStatistic, ExtendedRemoteCallStatistic>() {
				@Override
				public ExtendedRemoteCallStatistic get(RemoteCallStatistic statistic) {
					return new ExtendedRemoteCallStatistic(statistic);
				}
			});
}
