/*
 * Holds an immutable request for the profile of one active transaction, identified by session,
 * thread and txid.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class GetActiveProfileRequest implements Serializable {
	public final int session;
	public final int thread;
	public final long txid;

	public GetActiveProfileRequest(int session, int thread, long txid) {
		this.session = session;
		this.thread = thread;
		this.txid = txid;
	}
}
