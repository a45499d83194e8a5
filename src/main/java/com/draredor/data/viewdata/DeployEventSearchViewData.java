/*
 * Holds immutable deploy event search conditions: a time range, event keys, a file name and
 * instance oids.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class DeployEventSearchViewData implements Serializable {
	public final long startTime;
	public final long endTime;
	public final List<Long> keys;
	public final String fileName;
	public final List<Integer> instanceOids;

	/**
	 * The lists are stored as given and are not copied.
	 */
	public DeployEventSearchViewData(long startTime, long endTime, List<Long> keys, String fileName, List<Integer> instanceOids) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.keys = keys;
		this.fileName = fileName;
		this.instanceOids = instanceOids;
	}
}
