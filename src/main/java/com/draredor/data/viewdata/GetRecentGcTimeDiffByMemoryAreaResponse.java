package com.draredor.data.viewdata;

import com.draredor.data.GcTimeByMemoryArea;

import java.io.Serializable;
import java.util.Map;

/**
 * The GC time added in each memory area, keyed by collection time, and the snapshot id to ask
 * from next.
 */
public class GetRecentGcTimeDiffByMemoryAreaResponse implements Serializable {
	public String snapshotId;
	public Map<Long, GcTimeByMemoryArea> gcTimeByMemoryArea;
}
