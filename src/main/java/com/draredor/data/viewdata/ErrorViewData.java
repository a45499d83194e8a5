/*
 * Holds one error record: its time, its object, its type, and optional value, message, application
 * and source transaction.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class ErrorViewData implements Serializable {
	public long time;
	public short domainId;
	public byte otype;
	public int oid;
	public short errorType;
	public float valueOrN1;
	public String detailMessageOrNull;
	public String applicationNameOrNull;
	public long sourceTransactionIdOrZero;
	public int profileIndexOrN1;
}
