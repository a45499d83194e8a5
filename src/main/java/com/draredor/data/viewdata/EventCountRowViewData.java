package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * The event count of one oid, level and type from startTime on.
 */
public class EventCountRowViewData implements Serializable {
	public long startTime;
	public int oid;
	public byte level;
	public short errorTypeOrZero;
	public short metricIdOrZero;
	public int count;
}
