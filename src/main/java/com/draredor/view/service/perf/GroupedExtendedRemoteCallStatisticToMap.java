/*
 * Flattens a grouped remote-call statistic into a new mutable HashMap of view keys. The
 * external-call and SQL converters then add an xtype entry to that map.
 */
package com.draredor.view.service.perf;

import com.draredor.handler.perf.ExtendedRemoteCallStatistic;
import com.draredor.view.service.GroupedStatistic;

import java.util.HashMap;
import java.util.Map;

public class GroupedExtendedRemoteCallStatisticToMap {
    /**
     * Copies the OrN1-suffixed values as they are, so any placeholder the statistic holds for a
     * missing value reaches the map unchanged. The group label goes under name, and the raw key
     * under remoteCallNameKey.
     */
    public static final Map<String, Object> convert(GroupedStatistic<String, ExtendedRemoteCallStatistic> original) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("remoteCallNameKey", original.statistic.original.remoteCallNameKey);
        map.put("name", original.group);

        map.put("count", original.statistic.original.value.callCount);
        map.put("averageResponseTime", original.statistic.responseTimeOrN1);
        map.put("responseTimeStandardDeviation", original.statistic.responseTimeStandardDeviationOrN1);
        map.put("errCount", original.statistic.original.value.failureCount);
        map.put("slowCount", original.statistic.original.value.badResponseCount);
        map.put("maxResponseTime", original.statistic.original.value.maxResponseTimeOrN1);

        return map;
    }
}
