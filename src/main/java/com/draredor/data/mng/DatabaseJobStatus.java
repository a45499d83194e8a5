package com.draredor.data.mng;

import java.io.Serializable;

/**
 * The backup or restore of one day: status is a DailyDataProcessingStatusDef code, progress runs
 * from 0 to 1, and typeOrZero tells the job kind (0 with no job).
 */
public class DatabaseJobStatus implements Serializable {
	public byte status;
	public double progress;
	public byte typeOrZero;
}
