/*
 * Holds one agent file system's total, used, free and available sizes, with its platform version.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * Sizes in bytes.
 */
public class DiskUsageByFileSystemOfAgent implements Serializable {
	public String fileSystem;
	public long total;
	public long used;
	public long free;
	public long available;
	public String platformVersion;
}
