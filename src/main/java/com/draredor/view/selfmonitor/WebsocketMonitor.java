/*
 * Tracks websocket connection count and traffic. Callers add bytes to the inbound and outbound
 * counters; once a second a task moves each counter's total into a time-limited collector and
 * zeroes it, so each sample is one second's bytes. The collectors average their recent samples,
 * and MonitorRepresentation reads those averages as B/s.
 */
package com.draredor.view.selfmonitor;

import com.draredor.view.ViewServerTimeLimitedRecentStatisticCollector;
import com.draredor.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import jennifer.util.CollectingAction;
import jennifer.util.TimeLimitedRecentStatisticCollector;

public class WebsocketMonitor {
    public static AtomicInteger wsCount = new AtomicInteger();
    public static AtomicLong outBoundBytes = new AtomicLong();
    public static AtomicLong inBoundBytes = new AtomicLong();

    /**
     * Keeps a running sum, adding a sample as it enters the window and subtracting it as it
     * leaves, so the mean never rescans the samples; samples of 3000, 5000 and 4000 give 12000 / 3
     * = 4000.
     */
    private static final CollectingAction<Long, Long, Long> AVERAGE_ACTION = new CollectingAction<Long, Long, Long>() {

        @Override
        public Long getAddedAccumulated(Long current, Long addedData) {
            return current + addedData;
        }

        @Override
        public Long getRemovedAccumulated(Long current, Long removedData) {
            return current - removedData;
        }

        @Override
        public Long getStatistic(Long accumulated, int count) {
            // An empty window reports 0 instead of dividing by zero.
            if (count == 0) {
                return 0L;
            }
            return accumulated / count;
        }

    };

    /**
     * Both collectors share AVERAGE_ACTION, which keeps no state of its own, so they can use one
     * instance.
     */
    public static final TimeLimitedRecentStatisticCollector<Long, Long, Long> OUTBOUND_STATISTIC = ViewServerTimeLimitedRecentStatisticCollector
            .create(10000L, 0l, AVERAGE_ACTION);
    public static final TimeLimitedRecentStatisticCollector<Long, Long, Long> INBOUND_STATISTIC = ViewServerTimeLimitedRecentStatisticCollector
            .create(10000L, 0l, AVERAGE_ACTION);

    public static void startMonitoring() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // The counter is read and reset in one atomic step, so no second's bytes are
                // lost.
                OUTBOUND_STATISTIC.add(outBoundBytes.getAndSet(0));
                // Because the task runs each second, each sample is that second's byte count, and
                // the average is in bytes per second.
                INBOUND_STATISTIC.add(inBoundBytes.getAndSet(0));
            }
        }, 1, 1, TimeUnit.SECONDS);
    }
}
