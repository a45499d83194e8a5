package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * The error count of one oid and error type from startTime on.
 */
public class ErrorCountRowViewData implements Serializable {
	public long startTime;
	public int oid;
	public short errorType;
	public int count;
}
