/*
 * Keeps per-minute send counts. Callers add to the two public counters, and startMonitoring
 * schedules a task that, every 60 seconds, moves each counter's value into a volatile snapshot and
 * zeroes it. The getters return the last snapshot, not the running count.
 */
package com.draredor.view.selfmonitor;

import com.draredor.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdapterMonitor {
    /**
     * Running totals for the current minute; the scheduled task zeroes both.
     */
    public static AtomicInteger sendedEventCount = new AtomicInteger();
    public static AtomicInteger sendedXViewCount = new AtomicInteger();
    private static volatile int last1minSendedEventCount;
    private static volatile int last1minSendedXViewCount;

    public static void startMonitoring() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // getAndSet reads and zeroes in one atomic step, so an increment lands in exactly
                // one window; with an initial delay of 0, the first snapshot covers only the time
                // before startup.
                last1minSendedEventCount = sendedEventCount.getAndSet(0);
                last1minSendedXViewCount = sendedXViewCount.getAndSet(0);
            }
        }, 0, 60, TimeUnit.SECONDS);
    }

    public static int getLast1minSendedEventCount() {
        return last1minSendedEventCount;
    }

    public static int getLast1minSendedXViewCount() {
        return last1minSendedXViewCount;
    }

}
