package com.draredor.data.command;

import java.io.Serializable;

/**
 * How long the data server keeps its data, and when in the day it backs it up (ms from day start).
 */
public class DataManagingSetting implements Serializable {
	public final int keepingDayCountForStatisticData;
	public final int keepingDayCountForRealtimeData;
	public final boolean autoBackup;
	public final long autoBackupTimeOffsetFromDayStart;

	public DataManagingSetting(int keepingDayCountForStatisticData, int keepingDayCountForRealtimeData, boolean autoBackup, long autoBackupTimeOffsetFromDayStart) {
		this.keepingDayCountForStatisticData = keepingDayCountForStatisticData;
		this.keepingDayCountForRealtimeData = keepingDayCountForRealtimeData;
		this.autoBackup = autoBackup;
		this.autoBackupTimeOffsetFromDayStart = autoBackupTimeOffsetFromDayStart;
	}
}
