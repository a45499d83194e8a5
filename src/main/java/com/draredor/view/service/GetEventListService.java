/*
 * Exposes one shared incremental list search for raw event records, built by GetRawRecordService
 * with command code 730.
 */
package com.draredor.view.service;

import com.draredor.data.viewdata.EventListSearchCondition;
import com.draredor.data.viewdata.EventViewData;

public class GetEventListService {
    public static final IncrementalListSearchService<EventViewData, EventListSearchCondition> INSTANCE =
        GetRawRecordService.create(
            new IncrementalCommandCode((short) 730, (byte) 1, (byte) 2));

}
