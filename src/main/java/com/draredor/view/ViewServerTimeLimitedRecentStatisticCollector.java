/*
 * Gives view server code one factory for TimeLimitedRecentStatisticCollector, passing time limit,
 * starting accumulation and action straight to its constructor.
 */
package com.draredor.view;

import jennifer.util.CollectingAction;
import jennifer.util.TimeLimitedRecentStatisticCollector;

public class ViewServerTimeLimitedRecentStatisticCollector {
	public static <D, A, S> TimeLimitedRecentStatisticCollector<D, A, S> create(
			long timeLimit, A initialAccumulated, CollectingAction<D, A, S> action
	) {
		return new TimeLimitedRecentStatisticCollector<D, A, S>(
			timeLimit, initialAccumulated, action
		);
	}
}
