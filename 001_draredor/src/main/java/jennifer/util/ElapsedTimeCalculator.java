package jennifer.util;

import java.util.concurrent.ExecutorService;

/**
 * A coarse clock for time-outs: the time is read once every TICK ms on the given executor, so
 * callers read a field instead of the system clock.
 */
public class ElapsedTimeCalculator {
	private static final long TICK = 10L;
	private volatile long now = System.currentTimeMillis();

	public ElapsedTimeCalculator(ManagedScheduler scheduler, ExecutorService executor) {
		scheduler.scheduleRepeatedlyWithTimeBreak(TICK, TICK, executor, new Runnable() {
			public void run() {
				now = System.currentTimeMillis();
			}
		});
	}

	public long currentTimeMillis() {
		return now;
	}
}
