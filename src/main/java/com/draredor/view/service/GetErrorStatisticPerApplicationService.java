package com.draredor.view.service;

import com.draredor.data.command.ApplicationErrorCombinationStatistic;
import com.draredor.data.record.Merger;
import com.draredor.data.viewdata.ApplicationErrorCombinationStatisticFilter;

import jennifer.util.Function;

/**
 * Runs the same 733 command as the grouping-type search but reduces each record to its count.
 * Counts are added per groupingName, so the result pairs each grouping name with a single total.
 * For example, records ("A", 2) and ("A", 5) give ("A", 7).
 */
class GetErrorStatisticPerApplicationService {
    public static final IncrementalListSearchService<GroupedStatistic<String, Integer>,
                                                     ApplicationErrorCombinationStatisticFilter> INSTANCE =
        GetGroupedStatisticService.create(
            new IncrementalCommandCode((short) 733, (byte) 9, (byte) 10),
            new Function<ApplicationErrorCombinationStatistic, String>() {
                @Override
                public String get(ApplicationErrorCombinationStatistic s) {
                    return s.groupingName;
                }
            },
            new Function<ApplicationErrorCombinationStatistic, Integer>() {
                @Override
                public Integer get(ApplicationErrorCombinationStatistic s) {
                    return s.count;
                }
            },
            new Merger<Integer>() {
                @Override public Integer merge(Integer v1, Integer v2) {
                    // The sum is unboxed int addition, so it wraps on overflow past
                    // Integer.MAX_VALUE.
                    return v1 + v2;
                }
            },
            IdentityFunction.create());
}
