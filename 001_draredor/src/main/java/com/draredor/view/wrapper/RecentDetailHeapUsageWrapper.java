package com.draredor.view.wrapper;

import com.draredor.data.rawdata.DetailSunHeapUsage;
import com.draredor.data.viewdata.GetRecentDetailHeapUsageResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps collection time strings to the heap usage by memory area in MiB, like
 * RecentDetailGcTimeUsageWrapper does for GC time.
 */
public class RecentDetailHeapUsageWrapper {
	private String snapshotId;
	private TreeMap<String, DetailSunHeapUsageWrapper> list;

	public RecentDetailHeapUsageWrapper(GetRecentDetailHeapUsageResponse response) {
		this.snapshotId = response.snapshotId;
		// list stays null when the response map is empty; entries with a null value are skipped.
		if (response.detailHeapUsage != null) {
			for (Map.Entry<Long, DetailSunHeapUsage> entry : response.detailHeapUsage.entrySet()) {
				if (list == null) {
					list = new TreeMap<>();
				}
				if (entry.getValue() != null) {
					list.put(entry.getKey().toString(), new DetailSunHeapUsageWrapper(entry.getValue()));
				}
			}
		}
	}

	public TreeMap<String, DetailSunHeapUsageWrapper> getList() {
		return list;
	}

	public String getSnapshotId() {
		return snapshotId;
	}
}
