package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * The stored data of one day (yyyyMMdd) and its backup; status is a DailyDataProcessingStatusDef code.
 */
public class DailyDataStatusViewData implements Serializable {
	public String date;
	public byte status;
	public long realTimeDataSizeOrZero;
	public long statisticDataSizeOrZero;
	public long backupSizeOrZero;
	public boolean restored;
}
