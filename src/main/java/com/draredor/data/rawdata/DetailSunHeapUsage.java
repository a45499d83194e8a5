package com.draredor.data.rawdata;

import java.io.Serializable;

/**
 * Heap usage of a HotSpot JVM by memory area, in bytes.
 */
public class DetailSunHeapUsage implements Serializable {
	public long eden;
	public long survivor;
	public long old;
	public long perm;
}
