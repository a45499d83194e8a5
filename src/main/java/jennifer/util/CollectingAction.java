package jennifer.util;

/**
 * How TimeLimitedRecentStatisticCollector keeps its accumulated value A over samples D and
 * turns it into the statistic S.
 */
public interface CollectingAction<D, A, S> {
	A getAddedAccumulated(A accumulated, D added);

	A getRemovedAccumulated(A accumulated, D removed);

	S getStatistic(A accumulated, int count);
}
