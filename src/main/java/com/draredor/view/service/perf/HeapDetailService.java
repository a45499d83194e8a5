/*
 * Declares a lookup of recent detailed heap usage for one instance, relative to a previous
 * snapshot id or an empty string.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.draredor.view.core.nio.DataServerException;

public interface HeapDetailService {
    GetRecentDetailHeapUsageResponse getRecentDetailSunHeapUsage(short sid, int instanceOid, String previousSnapshotIdOrEmpty) throws DataServerException;
}
