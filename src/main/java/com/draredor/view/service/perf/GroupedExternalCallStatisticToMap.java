/*
 * Provides a shared stateless Function that builds the common remote-call map and adds xtype, set
 * to the name RemoteCallTypeDef gives the statistic's type code.
 */
package com.draredor.view.service.perf;

import com.draredor.handler.perf.ExtendedRemoteCallStatistic;
import com.draredor.view.service.GroupedStatistic;

import java.util.Map;

import jennifer.core.RemoteCallTypeDef;
import jennifer.util.Function;

public class GroupedExternalCallStatisticToMap {
    public static final Function<GroupedStatistic<String, ExtendedRemoteCallStatistic>, Map<String, Object>> INSTANCE = new Function<GroupedStatistic<String, ExtendedRemoteCallStatistic>, Map<String, Object>>() {
        @Override
        public Map<String, Object> get(GroupedStatistic<String, ExtendedRemoteCallStatistic> statistic) {
            // convert returns a fresh HashMap on each call, so adding xtype here changes only this
            // result.
            final Map<String, Object> map = GroupedExtendedRemoteCallStatisticToMap.convert(statistic);

            map.put("xtype", RemoteCallTypeDef.names.getName(statistic.statistic.original.xtype));

            return map;
        }
    };
}
