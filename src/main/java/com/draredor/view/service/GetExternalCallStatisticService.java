/*
 * Holds one package-private shared incremental search for external call statistics. It is built
 * with command code 741 and RemoteCallStatisticMerger, and each merged RemoteCallStatistic is
 * wrapped whole in an ExtendedRemoteCallStatistic.
 */
package com.draredor.view.service;

import com.draredor.data.record.RemoteCallStatistic;
import com.draredor.data.record.RemoteCallStatisticMerger;
import com.draredor.data.viewdata.RemoteCallStatisticFilter;
import com.draredor.handler.perf.ExtendedRemoteCallStatistic;

import jennifer.util.Function;

class GetExternalCallStatisticService {
    static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>,
                                              RemoteCallStatisticFilter> INSTANCE =
        GetServiceStatisticService.create(
            new IncrementalCommandCode((short) 741, (byte) 1, (byte) 2),
            RemoteCallStatisticMerger.INSTANCE,
            new Function<RemoteCallStatistic, ExtendedRemoteCallStatistic>() {
                @Override public ExtendedRemoteCallStatistic get(RemoteCallStatistic s) {
                    return new ExtendedRemoteCallStatistic(s);
                }
            });
}
