/*
 * Holds an immutable lookup of deploy resources by collect time and deploy event key.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class DeployResourceSearchViewData implements Serializable {
	public final long collectTime;
	public final long deployEventKey;

	public DeployResourceSearchViewData(long collectTime, long deployEventKey) {
		this.collectTime = collectTime;
		this.deployEventKey = deployEventKey;
	}
}
