package com.draredor.data.record;

import java.io.Serializable;

/**
 * The calls one application made to one SQL or external call target.
 */
public class ApplicationToRemoteCallStatistic implements Serializable {
	public final int applicationNameKey;
	public final RemoteCallStatistic remoteCallStatistic;

	public ApplicationToRemoteCallStatistic(int applicationNameKey, RemoteCallStatistic remoteCallStatistic) {
		this.applicationNameKey = applicationNameKey;
		this.remoteCallStatistic = remoteCallStatistic;
	}
}
