/*
 * Reads the open and maximum file descriptor counts from the JVM's operating system MXBean;
 * monitoring runs only where that bean is the Unix variant and otherwise does nothing.
 */
package com.draredor.database;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.concurrent.Executor;

import jennifer.util.ManagedScheduler;

import org.slf4j.LoggerFactory;

/**
 * Watches the files this process holds open: every 10 seconds counts them and warns when they pass
 * 90% of the process's limit.
 */
public class ManagedFileOpen {
    public static void startMonitoring(ManagedScheduler scheduler, Executor executor) {
        final OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // Platforms such as Windows give no descriptor counts, so no task is scheduled and the
        // call returns without a message.
        if (!(os instanceof com.sun.management.UnixOperatingSystemMXBean)) {
            return;
        }
        final com.sun.management.UnixOperatingSystemMXBean unix = (com.sun.management.UnixOperatingSystemMXBean) os;
        scheduler.scheduleRepeatedlyWithTimeBreak(10000, 10000, executor, new Runnable() {
            @Override
            public void run() {
                long open = unix.getOpenFileDescriptorCount();
                long max = unix.getMaxFileDescriptorCount();
                // Compares in double: with max 1024 the limit is 921.6, so 922 open descriptors
                // log a warning and 921 do not.
                if (open > max * 0.9) {
                    LoggerFactory.getLogger(ManagedFileOpen.class).warn("Too many open files: " + open + " of " + max);
                }
            }
        });
    }
}
