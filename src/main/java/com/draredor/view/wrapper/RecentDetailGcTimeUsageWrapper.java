/*
 * Turns a recent GC time response into a view model. It keeps the response's snapshot id and
 * copies each per-snapshot map of memory area to GC time into a TreeMap keyed by the snapshot id
 * in string form.
 */
package com.draredor.view.wrapper;

import com.draredor.data.GcTimeByMemoryArea;
import com.draredor.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;

import java.util.Map;
import java.util.TreeMap;

public class RecentDetailGcTimeUsageWrapper {
	private String snapshotId;
	private TreeMap<String, Map<String, Long>> list;

	public RecentDetailGcTimeUsageWrapper(GetRecentGcTimeDiffByMemoryAreaResponse response) {
		this.snapshotId = response.snapshotId;
		for (Map.Entry<Long, GcTimeByMemoryArea> entryGcTime : response.gcTimeByMemoryArea.entrySet()) {
			// The TreeMap is created only when the first entry arrives, so getList returns null
			// for a response with no entries. Keys sort as strings, so "10" comes before "9".
			if (list == null) {
				list = new TreeMap<>();
			}

			// This local variable shadows the field, which keeps the response-level id.
			Long snapshotId = entryGcTime.getKey();
			GcTimeByMemoryArea gcTimeUsage = entryGcTime.getValue();
			// Entries whose value is null are skipped, so the list can hold fewer snapshots than
			// the response.
			if (gcTimeUsage != null) {
				list.put(snapshotId.toString(), gcTimeUsage.memoryAreaNameGcTimePair);
			}
		}
	}

	public TreeMap<String, Map<String, Long>> getList() {
		return list;
	}

	public String getSnapshotId() {
		return snapshotId;
	}
}
