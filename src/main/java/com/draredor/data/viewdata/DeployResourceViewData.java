package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * A resource changed by a deploy. For a class (resourceType 1) the class bytes may come instead of
 * text contents.
 */
public class DeployResourceViewData implements Serializable {
	public long deployEventKey;
	public short instanceId;
	public String resourceName;
	public byte resourceType;
	public byte resourceStatus;
	public long lastModified;
	public long collectTime;
	public String contents;
	public byte[] binaryResourceTypeOfClassOrNull;
}
