package jennifer.util;

import java.util.concurrent.ExecutorService;

/**
 * The clock the command protocol measures time-outs with. It reads the system clock, so it
 * needs nothing of the timer it is built with.
 */
public class ElapsedTimeCalculator {
	public ElapsedTimeCalculator(ManagedScheduler scheduler, ExecutorService executor) {
	}

	/** Milliseconds since startMillis (a System.currentTimeMillis value). */
	public long getElapsedTime(long startMillis) {
		return System.currentTimeMillis() - startMillis;
	}
}
