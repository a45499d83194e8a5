package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * An event; metricIdOrZero is 0 for an error event and errorTypeOrZero is 0 for a metric event.
 */
public class EventViewData implements Serializable {
	public long key;
	public long time;
	public short domainId;
	public byte otype;
	public int oid;
	public byte level;
	public short errorTypeOrZero;
	public short metricIdOrZero;
	public float valueOrN1;
	public String simpleMessage;
	public String customMessageOrEmpty;
	public String detailMessageOrNull;
	public String applicationNameOrNull;
	public long sourceTransactionIdOrZero;
	public boolean sendAlert;
	public boolean sendExternalNotification;
}
