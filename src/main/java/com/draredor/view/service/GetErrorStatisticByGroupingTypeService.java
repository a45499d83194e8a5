/*
 * Builds one shared grouped search over error combination records using command code 733. Records
 * are grouped by groupingName, and each record is kept as its own value. Two records in the same
 * group merge by adding their counts. The final step passes the merged record through unchanged,
 * so each result entry holds one combined record per grouping name.
 */
package com.draredor.view.service;

import com.draredor.data.command.ApplicationErrorCombinationStatistic;
import com.draredor.data.record.Merger;
import com.draredor.data.viewdata.ApplicationErrorCombinationStatisticFilter;

import jennifer.util.Function;

class GetErrorStatisticByGroupingTypeService {
    public static final IncrementalListSearchService<GroupedStatistic<String, ApplicationErrorCombinationStatistic>,
                                                     ApplicationErrorCombinationStatisticFilter> INSTANCE =
        GetGroupedStatisticService.create(
            new IncrementalCommandCode((short) 733, (byte) 9, (byte) 10),
            new Function<ApplicationErrorCombinationStatistic, String>() {
                @Override
                public String get(ApplicationErrorCombinationStatistic s) {
                    return s.groupingName;
                }
            },
            new Function<ApplicationErrorCombinationStatistic, ApplicationErrorCombinationStatistic>() {
                @Override
                public ApplicationErrorCombinationStatistic get(ApplicationErrorCombinationStatistic s) {
                    return s;
                }
            },
            new Merger<ApplicationErrorCombinationStatistic>() {
                @Override public ApplicationErrorCombinationStatistic merge(ApplicationErrorCombinationStatistic v1, ApplicationErrorCombinationStatistic v2) {
                    // The merged record takes its application key and error type from v1. Records
                    // in one group that differ in those fields therefore collapse under the first
                    // one's values. For example, counts 3 and 4 give a record with count 7.
                    return new ApplicationErrorCombinationStatistic(v1.groupingName,
                        v1.applicationNameKey,
                        v1.errorType,
                        v1.count + v2.count);
                }
            },
            IdentityFunction.create());
}
