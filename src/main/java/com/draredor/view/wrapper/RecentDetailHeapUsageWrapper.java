package com.draredor.view.wrapper;

import com.draredor.data.rawdata.DetailSunHeapUsage;
import com.draredor.data.viewdata.GetRecentDetailHeapUsageResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps collection time strings to the heap usage in MiB by memory area (eden, survivor, old,
 * perm), as RecentDetailGcTimeUsageWrapper does for GC times.
 */
public class RecentDetailHeapUsageWrapper {
	private String snapshotId;
	private TreeMap<String, Map<String, Double>> list;

	public RecentDetailHeapUsageWrapper(GetRecentDetailHeapUsageResponse response) {
		this.snapshotId = response.snapshotId;
		// list stays null when the response map is empty, as in the GC time wrapper.
		for (Map.Entry<Long, DetailSunHeapUsage> entry : response.detailHeapUsage.entrySet()) {
			if (list == null) {
				list = new TreeMap<>();
			}
			if (entry.getValue() != null) {
				DetailSunHeapUsageWrapper usage = new DetailSunHeapUsageWrapper(entry.getValue());
				Map<String, Double> areas = new HashMap<>();
				areas.put("eden", usage.getEden());
				areas.put("survivor", usage.getSurvivor());
				areas.put("old", usage.getOld());
				areas.put("perm", usage.getPerm());
				list.put(entry.getKey().toString(), areas);
			}
		}
	}

	public TreeMap<String, Map<String, Double>> getList() {
		return list;
	}

	public String getSnapshotId() {
		return snapshotId;
	}
}
