package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * Asks for what came after the snapshot the caller saw last (all that is kept, when empty).
 */
public class GetRecentDetailHeapUsageRequest implements Serializable {
	public final int agentOid;
	public final String previousSnapshotIdOrEmpty;

	public GetRecentDetailHeapUsageRequest(int agentOid, String previousSnapshotIdOrEmpty) {
		this.agentOid = agentOid;
		this.previousSnapshotIdOrEmpty = previousSnapshotIdOrEmpty;
	}
}
