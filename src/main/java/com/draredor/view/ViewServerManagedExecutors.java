/*
 * Holds the shared executors that the view server hands, together with its managed scheduler, to
 * the statistic, warning-log and file-open monitoring tasks, each created with identical
 * arguments.
 */
package com.draredor.view;

import com.draredor.data.core.ManagedExecutor;

import java.util.concurrent.Executor;

public class ViewServerManagedExecutors {
	public static final Executor SELF_STATISTIC_COLLECTOR = ManagedExecutor.create(
		"SELF_STATISTIC_COLLECTOR", 1, Integer.MAX_VALUE, 5
	);
	public static final Executor SELF_WARNING_LOGGER = ManagedExecutor.create(
			"SELF_WARNING_LOGGER", 1, Integer.MAX_VALUE, 5
	);
	public static final Executor MANAGED_FILE_OPEN_CHECKER = ManagedExecutor.create(
			"MANAGED_FILE_OPEN_CHECKER", 1, Integer.MAX_VALUE, 5
	);
}
