/*
 * Immutable, serializable setting of the directories to check for one instance: the configured and
 * excluded directories, the allowed file extensions, a check depth, a check interval in
 * milliseconds and a hot deploy monitoring flag.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ResourceModificationByDirectorySettingItemViewData implements Serializable {
	public final Integer instanceOid;
	public final List<String> configuredDirectories;
	public final int configuredDirectoryCount;
	public final List<String> allowedFileExtentions;
	public final List<String> excludeDirectories;
	public final int checkDepth;
	public final long checkIntervalMillis;
	public final boolean enableHotDeployMonitoring;

	public ResourceModificationByDirectorySettingItemViewData(Integer instanceOid, List<String> configuredDirectories, List<String> allowedFileExtentions,
			List<String> excludeDirectories, int checkDepth, long checkIntervalMillis, boolean enableHotDeployMonitoring) {
		this.instanceOid = instanceOid;
		this.configuredDirectories = configuredDirectories;
		// Counted once here, so the count stays fixed if the list changes later, and a null
		// configuredDirectories list throws NullPointerException at construction.
		this.configuredDirectoryCount = configuredDirectories.size();
		this.allowedFileExtentions = allowedFileExtentions;
		this.excludeDirectories = excludeDirectories;
		this.checkDepth = checkDepth;
		this.checkIntervalMillis = checkIntervalMillis;
		this.enableHotDeployMonitoring = enableHotDeployMonitoring;
	}
}
