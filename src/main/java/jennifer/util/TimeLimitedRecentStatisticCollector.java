package jennifer.util;

import java.util.ArrayDeque;

/**
 * Keeps the samples added in the last timeLimit milliseconds. A sample that gets older is taken
 * out of the accumulated value again, so getStatistic covers only the recent samples.
 */
public class TimeLimitedRecentStatisticCollector<D, A, S> {
	private final long timeLimit;
	private final CollectingAction<D, A, S> action;
	private final ArrayDeque<Object[]> samples = new ArrayDeque<Object[]>();
	private A accumulated;

	public TimeLimitedRecentStatisticCollector(long timeLimit, A initialAccumulated, CollectingAction<D, A, S> action) {
		this.timeLimit = timeLimit;
		this.accumulated = initialAccumulated;
		this.action = action;
	}

	public synchronized void add(D data) {
		long now = System.currentTimeMillis();
		expire(now);
		samples.addLast(new Object[] { now, data });
		accumulated = action.getAddedAccumulated(accumulated, data);
	}

	public synchronized S getStatistic() {
		expire(System.currentTimeMillis());
		return action.getStatistic(accumulated, samples.size());
	}

	@SuppressWarnings("unchecked")
	private void expire(long now) {
		while (!samples.isEmpty() && now - (Long) samples.peekFirst()[0] > timeLimit) {
			accumulated = action.getRemovedAccumulated(accumulated, (D) samples.pollFirst()[1]);
		}
	}
}
