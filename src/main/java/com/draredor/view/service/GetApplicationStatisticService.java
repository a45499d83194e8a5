/*
 * Holds one package-private shared incremental search for per-application statistics. It is built
 * with command code 739 and ApplicationStatisticMerger, and each merged ApplicationStatistic is
 * wrapped whole in an ExtendedApplicationStatistic.
 */
package com.draredor.view.service;

import com.draredor.data.record.ApplicationStatistic;
import com.draredor.data.record.ApplicationStatisticMerger;
import com.draredor.data.viewdata.ApplicationStatisticFilter;
import com.draredor.handler.perf.ExtendedApplicationStatistic;

import jennifer.util.Function;

class GetApplicationStatisticService {
    static final IncrementalListSearchService<GroupedStatistic<String, ExtendedApplicationStatistic>,
                                              ApplicationStatisticFilter> INSTANCE =
        GetServiceStatisticService.create(
            new IncrementalCommandCode((short) 739, (byte) 1, (byte) 2),
            ApplicationStatisticMerger.INSTANCE,
            new Function<ApplicationStatistic, ExtendedApplicationStatistic>() {
                @Override public ExtendedApplicationStatistic get(ApplicationStatistic s) {
                    return new ExtendedApplicationStatistic(s);
                }
            });
}
