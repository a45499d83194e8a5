package com.draredor.data;

import java.lang.management.ManagementFactory;
import java.util.concurrent.Executor;

import jennifer.util.ManagedScheduler;

/**
 * Once a second measures the CPU this process used since the last sample, in percent of all cores.
 */
public class CpuMonitor {
    private static final com.sun.management.OperatingSystemMXBean OS =
            (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

    private static volatile double processCpuPercent = 0;
    private static long lastCpuTime = OS.getProcessCpuTime();
    private static long lastTime = System.nanoTime();

    public static void startMonitoring(ManagedScheduler scheduler, Executor executor) {
        scheduler.scheduleRepeatedlyWithTimeBreak(1000, 1000, executor, new Runnable() {
            @Override
            public void run() {
                long cpuTime = OS.getProcessCpuTime();
                long time = System.nanoTime();
                if (time > lastTime) {
                    processCpuPercent = 100.0 * (cpuTime - lastCpuTime) / (time - lastTime) / OS.getAvailableProcessors();
                }
                lastCpuTime = cpuTime;
                lastTime = time;
            }
        });
    }

    public static double getProcessCpuPercent() {
        return processCpuPercent;
    }

    /**
     * The whole machine's recent CPU use in percent, or a negative value where the platform tells none.
     */
    public static double getSystemCpuPercent() {
        double load = OS.getSystemCpuLoad();
        return load < 0 ? -1 : load * 100;
    }
}
