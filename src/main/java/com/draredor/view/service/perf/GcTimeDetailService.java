/*
 * Declares a lookup of recent GC time differences by memory area for one instance, relative to an
 * earlier snapshot id or an empty one.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.draredor.view.core.nio.DataServerException;

public interface GcTimeDetailService {
    GetRecentGcTimeDiffByMemoryAreaResponse getGcTimeDetailByMemoryArea(short sid, int instanceOid, String previousSnapshotIdOrEmpty) throws DataServerException;
}
