/*
 * Writes the full status report on demand, at most once a minute. Any thread calls request to set
 * a volatile flag; a task polling every second, starting after 60 seconds, logs
 * MonitorRepresentation.toLog when the flag is set and the last log is more than a minute old.
 * Requests made in the meantime merge into one deferred log.
 */
package com.draredor.view.selfmonitor;

import com.draredor.view.LogUtil;
import com.draredor.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;

public class WarningCheckLogger {
    private static final int NANO_TIME = 1000000;
    private static final int LOG_INTERVAL = 60000;
    private static volatile boolean requestLog = false;
    private static volatile long lastLogTime;

    public static void request() {
        requestLog = true;
    }

    public static void startCheckAfterLog() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // nanoTime divided by 1,000,000 gives monotonic milliseconds, unaffected by
                // wall-clock changes.
                long currentTime = System.nanoTime() / NANO_TIME;

                if (requestLog) {
                    // After a log at 100,000 ms, a request at 130,000 ms waits until the clock
                    // passes 160,000 ms.
                    if (lastLogTime < currentTime - LOG_INTERVAL) {
                        LogUtil.info(MonitorRepresentation.toLog());
                        lastLogTime = currentTime;
                        // The flag clears only after logging, so a request made during the wait
                        // stays pending.
                        requestLog = false;
                    }
                }
            }
        }, 60, 1, TimeUnit.SECONDS);

    }

}
