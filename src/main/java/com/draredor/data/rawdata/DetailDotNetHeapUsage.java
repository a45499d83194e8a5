package com.draredor.data.rawdata;

import java.io.Serializable;

/**
 * Heap usage of a .NET runtime by generation and large object heap, in bytes.
 */
public class DetailDotNetHeapUsage implements Serializable {
	public long gen0;
	public long gen1;
	public long gen2;
	public long loh;
}
