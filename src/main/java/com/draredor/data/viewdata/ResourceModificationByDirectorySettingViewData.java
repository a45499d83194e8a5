package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

/**
 * A setting and how the agent applies it.
 */
public class ResourceModificationByDirectorySettingViewData implements Serializable {
	public ResourceModificationByDirectorySettingItemViewData setting;
	public boolean running;
	public int appliedDirectoryCount;
	public List<String> configuredInvalidDirectories;
}
