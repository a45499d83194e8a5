/*
 * Mutable, serializable record of one blocked client: its IP, a type byte and a creation time in
 * milliseconds, printed through ObjectToStringV2.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

import jennifer.util.ObjectToStringV2;

/**
 * A client blocked for repetitive calls.
 */
public class RepetitiveCallSummaryViewData implements Serializable {
	public String ip;
	public byte type;
	public long createdTimeMillis;

	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
