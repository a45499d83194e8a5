/*
 * Holds one deploy event: its key, instance, deployed file name and size, collect time and time
 * range.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class DeployEventViewData implements Serializable {
	public long key;
	public short instanceId;
	public String fileName;
	public long fileSize;
	public long collectTime;
	public long startTime;
	public long endTime;
}
