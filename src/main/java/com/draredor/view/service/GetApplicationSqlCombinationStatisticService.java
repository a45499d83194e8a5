/*
 * Holds one shared incremental search for application SQL combination statistics. It has the same
 * merger and conversion as the external-call combination search and differs only in its command
 * code, 742.
 */
package com.draredor.view.service;

import com.draredor.data.record.ApplicationToRemoteCallStatistic;
import com.draredor.data.record.ApplicationToRemoteCallStatisticMerger;
import com.draredor.data.viewdata.ApplicationToRemoteCallStatisticFilter;
import com.draredor.handler.perf.ExtendedRemoteCallStatistic;

import jennifer.util.Function;

public class GetApplicationSqlCombinationStatisticService {
    static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>,
                                              ApplicationToRemoteCallStatisticFilter> INSTANCE =
        GetServiceStatisticService.create(
            new IncrementalCommandCode((short) 742, (byte) 1, (byte) 2),
            ApplicationToRemoteCallStatisticMerger.INSTANCE,
            new Function<ApplicationToRemoteCallStatistic, ExtendedRemoteCallStatistic>() {
                @Override public ExtendedRemoteCallStatistic get(ApplicationToRemoteCallStatistic s) {
                    // Only the nested remoteCallStatistic part of each record reaches the extended
                    // statistic.
                    return new ExtendedRemoteCallStatistic(s.remoteCallStatistic);
                }
            });
}
