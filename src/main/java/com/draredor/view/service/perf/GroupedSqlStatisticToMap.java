/*
 * Provides a shared stateless Function that builds the common remote-call map but labels xtype
 * from SqlExDef names, so SQL statistics take their type names from that table.
 */
package com.draredor.view.service.perf;

import com.draredor.handler.perf.ExtendedRemoteCallStatistic;
import com.draredor.view.service.GroupedStatistic;

import java.util.Map;

import jennifer.core.SqlExDef;
import jennifer.util.Function;

public class GroupedSqlStatisticToMap {
    public static final Function<GroupedStatistic<String, ExtendedRemoteCallStatistic>, Map<String, Object>> INSTANCE = new Function<GroupedStatistic<String, ExtendedRemoteCallStatistic>, Map<String, Object>>() {
        @Override
        public Map<String, Object> get(GroupedStatistic<String, ExtendedRemoteCallStatistic> statistic) {
            // Relies on convert returning a mutable map, because the xtype put below writes into
            // it.
            final Map<String, Object> map = GroupedExtendedRemoteCallStatisticToMap.convert(statistic);

            map.put("xtype", SqlExDef.names.getName(statistic.statistic.original.xtype));

            return map;
        }
    };
}
