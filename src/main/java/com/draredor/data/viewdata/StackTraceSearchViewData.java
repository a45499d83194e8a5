/*
 * Immutable, serializable stack trace search key: a txid, a collect time and the instance oids,
 * the list kept as passed.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class StackTraceSearchViewData implements Serializable {
	public final long txid;
	public final long collectTime;
	public final List<Integer> instanceOids;

	public StackTraceSearchViewData(long txid, long collectTime, List<Integer> instanceOids) {
		this.txid = txid;
		this.collectTime = collectTime;
		this.instanceOids = instanceOids;
	}
}
