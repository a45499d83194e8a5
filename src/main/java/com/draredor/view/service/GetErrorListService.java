package com.draredor.view.service;

import com.draredor.data.viewdata.ErrorListSearchCondition;
import com.draredor.data.viewdata.ErrorViewData;

/**
 * Exposes one shared incremental list search for raw error records, built by GetRawRecordService
 * with command code 728.
 */
public class GetErrorListService {
    public static final IncrementalListSearchService<ErrorViewData, ErrorListSearchCondition> INSTANCE =
        GetRawRecordService.create(
            new IncrementalCommandCode((short) 728, (byte) 1, (byte) 2));
}
