package jennifer.util;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Timers on one scheduler thread whose jobs run on another executor, so a slow job never holds
 * up the timer thread.
 */
public class ManagedScheduler {
	private final ScheduledExecutorService scheduler;

	public ManagedScheduler(ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Runs job on executor after initialDelay ms, then again timeBreak ms after each run ends.
	 */
	public void scheduleRepeatedlyWithTimeBreak(long initialDelay, final long timeBreak, final Executor executor, final Runnable job) {
		scheduler.schedule(new Runnable() {
			public void run() {
				final Runnable timer = this;
				try {
					executor.execute(new Runnable() {
						public void run() {
							try {
								job.run();
							} finally {
								scheduler.schedule(timer, timeBreak, TimeUnit.MILLISECONDS);
							}
						}
					});
				} catch (RejectedExecutionException e) {
					// the executor is shut down: the job stops
				}
			}
		}, initialDelay, TimeUnit.MILLISECONDS);
	}
}
