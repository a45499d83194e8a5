/*
 * Turns the byte total that Main.stats holds for each minute into an average bytes-per-second
 * figure, refreshed every 60 seconds.
 */
package com.draredor.view.selfmonitor;

import com.draredor.view.Main;
import com.draredor.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;

public class HTTPMonitor {
    private static volatile long responeseBytes;

    public static void startMonitoring() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                long responsesBytesTotal = Main.stats.getResponsesBytesTotal();

                // A minute with 120,000 response bytes gives 2,000 B/s; a non-positive total gives
                // 0.
                responeseBytes = responsesBytesTotal > 0 ? responsesBytesTotal / 60 : 0;

                // Resetting makes the next run see only the following minute's bytes.
                Main.stats.statsReset();
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    /**
     * Returns 0 until the first run, 60 seconds after startMonitoring.
     */
    public static long getResponeseBytes() {
        return responeseBytes;
    }

}
