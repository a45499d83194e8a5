package com.draredor.data.viewdata;

import com.draredor.data.rawdata.DetailSunHeapUsage;

import java.io.Serializable;
import java.util.Map;

/**
 * The heap usage by memory area, keyed by collection time, and the snapshot id to ask from next.
 */
public class GetRecentDetailHeapUsageResponse implements Serializable {
	public String snapshotId;
	public Map<Long, DetailSunHeapUsage> detailHeapUsage;
}
