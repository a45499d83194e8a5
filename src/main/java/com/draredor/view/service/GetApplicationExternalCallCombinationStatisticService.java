/*
 * Holds one shared incremental search for application-to-remote-call combination statistics. It is
 * built by GetServiceStatisticService.create with command code 743, merges
 * ApplicationToRemoteCallStatistic records with the shared merger, and turns each record into an
 * ExtendedRemoteCallStatistic.
 */
package com.draredor.view.service;

import com.draredor.data.record.ApplicationToRemoteCallStatistic;
import com.draredor.data.record.ApplicationToRemoteCallStatisticMerger;
import com.draredor.data.viewdata.ApplicationToRemoteCallStatisticFilter;
import com.draredor.handler.perf.ExtendedRemoteCallStatistic;

import jennifer.util.Function;

public class GetApplicationExternalCallCombinationStatisticService {
    static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>,
                                              ApplicationToRemoteCallStatisticFilter> INSTANCE =
        GetServiceStatisticService.create(
            new IncrementalCommandCode((short) 743, (byte) 1, (byte) 2),
            ApplicationToRemoteCallStatisticMerger.INSTANCE,
            new Function<ApplicationToRemoteCallStatistic, ExtendedRemoteCallStatistic>() {
                @Override public ExtendedRemoteCallStatistic get(ApplicationToRemoteCallStatistic s) {
                    // Only the nested remoteCallStatistic is wrapped. The other fields of the
                    // combination record are not passed on.
                    return new ExtendedRemoteCallStatistic(s.remoteCallStatistic);
                }
            });
}
