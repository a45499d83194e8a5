/*
 * Immutable request naming one object by otype and oid, plus a list of long keys stored as passed.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class RecoveryEventsRequest implements Serializable {
	public final byte otype;
	public final int oid;
	public final List<Long> keys;

	public RecoveryEventsRequest(byte otype, int oid, List<Long> keys) {
		this.otype = otype;
		this.oid = oid;
		this.keys = keys;
	}
}
