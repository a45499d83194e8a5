package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * One collected stack trace, as text hashes of its frames, with the setting in force then.
 */
public class StackTraceViewData implements Serializable {
	public long collectTime;
	public int[] stackTraceHashes;
	public long thresholdAtCollected;
	public long intervalAtCollected;
}
