/*
 * Builds a new ApplicationToRemoteCallStatistic from two inputs. It keeps the first input's
 * application key and hands the inner statistics to RemoteCallStatisticMerger.
 */
package com.draredor.data.record;

/**
 * Merges the remote call statistics; the application key is the first's.
 */
public class ApplicationToRemoteCallStatisticMerger implements Merger<ApplicationToRemoteCallStatistic> {
	public static final ApplicationToRemoteCallStatisticMerger INSTANCE = new ApplicationToRemoteCallStatisticMerger();

	@Override
	public ApplicationToRemoteCallStatistic merge(ApplicationToRemoteCallStatistic v1, ApplicationToRemoteCallStatistic v2) {
		// v2's application key is ignored, so both inputs should belong to one application.
		return new ApplicationToRemoteCallStatistic(v1.applicationNameKey,
				RemoteCallStatisticMerger.INSTANCE.merge(v1.remoteCallStatistic, v2.remoteCallStatistic));
	}
}
