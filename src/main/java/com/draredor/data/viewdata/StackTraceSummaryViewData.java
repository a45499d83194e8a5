package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * One method over all stack traces of a transaction; times in ms.
 */
public class StackTraceSummaryViewData implements Serializable {
	public String methodName;
	public int callCount;
	public long elapsedTime;
	public long selfTime;
}
