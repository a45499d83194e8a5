/*
 * Tracks the JVM's garbage collection as per-second deltas summed over a minute. total() adds the
 * collection counts and times of every collector bean; the job started by startTimer subtracts the
 * previous total, kept in last, from the current one and adds the difference to
 * PER_MINUTE_COLLECTOR. Its action adds and subtracts those deltas field by field and hands back
 * the running sum as the statistic. Nothing reaches the collector until startTimer has been
 * called, and only the scheduled job reads and replaces last after class loading.
 */
package com.draredor.data;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.concurrent.Executor;

import jennifer.util.CollectingAction;
import jennifer.util.ManagedScheduler;
import jennifer.util.TimeLimitedRecentStatisticCollector;

/**
 * Once a second adds the collections since the last sample; PER_MINUTE_COLLECTOR sums the last minute.
 */
public class GcStatisticMonitor {
    public static final TimeLimitedRecentStatisticCollector<GcStatistic, GcStatistic, GcStatistic> PER_MINUTE_COLLECTOR =
            new TimeLimitedRecentStatisticCollector<GcStatistic, GcStatistic, GcStatistic>(60000L, new GcStatistic(0, 0),
                    new CollectingAction<GcStatistic, GcStatistic, GcStatistic>() {
                        @Override
                        public GcStatistic getAddedAccumulated(GcStatistic accumulated, GcStatistic added) {
                            // Adds field by field, e.g. a sum of {3, 40} plus a delta of {1, 12}
                            // gives {4, 52}.
                            return new GcStatistic(accumulated.count + added.count, accumulated.time + added.time);
                        }

                        @Override
                        public GcStatistic getRemovedAccumulated(GcStatistic accumulated, GcStatistic removed) {
                            // The exact inverse of the addition, so taking a delta out restores
                            // the sum from before that delta was added.
                            return new GcStatistic(accumulated.count - removed.count, accumulated.time - removed.time);
                        }

                        @Override
                        public GcStatistic getStatistic(GcStatistic accumulated, int count) {
                            // The statistic is the sum itself; the sample count is ignored, unlike
                            // the averaging action of the traffic collectors.
                            return accumulated;
                        }
                    });

    /**
     * Baseline taken when the class loads, so the first delta covers only the collections made
     * since then.
     */
    private static GcStatistic last = total();

    static GcStatistic total() {
        long count = 0;
        long time = 0;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            // GarbageCollectorMXBean reports -1 when a value is undefined, so clamping at 0 keeps
            // such a bean from lowering the total.
            count += Math.max(0, bean.getCollectionCount());
            time += Math.max(0, bean.getCollectionTime());
        }
        return new GcStatistic(count, time);
    }

    public static void startTimer(ManagedScheduler scheduler, Executor executor) {
        scheduler.scheduleRepeatedlyWithTimeBreak(1000, 1000, executor, new Runnable() {
            @Override
            public void run() {
                GcStatistic now = total();
                // Example: now {12, 300} and last {10, 250} add a delta of {2, 50} for this
                // second.
                PER_MINUTE_COLLECTOR.add(new GcStatistic(now.count - last.count, now.time - last.time));
                // Without moving the baseline, every later delta would count the same collections
                // again.
                last = now;
            }
        });
    }
}
