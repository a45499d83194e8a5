/*
 * Appends sections of a plain-text status report to a StringBuilder the caller owns. Each print
 * method first calls printTopic, which writes a blank line and a dash-padded header, then writes
 * formatted lines from values read at call time: CpuMonitor's figures, the GC collector's sum, the
 * traffic collectors' averages and every executor in ManagedExecutor.ALL. The class keeps no state
 * of its own, so sections can be printed in any order.
 */
package com.draredor.data;

import com.draredor.data.core.ManagedExecutor;

/**
 * The self-monitor report's sections on CPU, GC, traffic with the data servers and the managed
 * executors. Each line ends with the platform line separator.
 */
public class StatusTextConstructor {
    private static final int TOPIC_LENGTH = 60;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static void printTopic(StringBuilder out, String title) {
        StringBuilder line = new StringBuilder("[ ").append(title).append(" ] ");
        // Example: "[ CPU ] " is 8 characters, so 52 dashes bring it to 60; a title of 60
        // characters or more gets none.
        while (line.length() < TOPIC_LENGTH) {
            line.append('-');
        }
        println(out, "");
        println(out, line.toString());
    }

    public static void printCpuStatus(StringBuilder out) {
        printTopic(out, "CPU");
        // When the platform gives no system load, CpuMonitor returns -1, which prints as -1.0.
        println(out, String.format("Process: %5.1f %%, System: %5.1f %%", CpuMonitor.getProcessCpuPercent(), CpuMonitor.getSystemCpuPercent()));
    }

    public static void printGC(StringBuilder out) {
        printTopic(out, "GC");
        GcStatistic statistic = GcStatisticMonitor.PER_MINUTE_COLLECTOR.getStatistic();
        println(out, String.format("Last 1 min: count %,7d, time %,9d ms", statistic.count, statistic.time));
    }

    public static void printNetworkTraffic(StringBuilder out) {
        printTopic(out, "WITH DATA SERVERS NETWORK");
        println(out, String.format("IN:         %,11d B/s, OUT:      %,11d B/s",
                TrafficMonitoringByteStreamProtocol.INBOUND_STATISTIC.getStatistic(),
                TrafficMonitoringByteStreamProtocol.OUTBOUND_STATISTIC.getStatistic()));
    }

    public static void printManagedExecutors(StringBuilder out) {
        printTopic(out, "MANAGED EXECUTORS");
        // Header widths match the row format below, so the columns line up.
        println(out, String.format("%-28s %7s %7s %7s %11s", "Name", "Pool", "Active", "Largest", "Completed"));
        // ALL is copy-on-write, so an executor created during this loop does not make the
        // iteration fail.
        for (ManagedExecutor executor : ManagedExecutor.ALL) {
            println(out, String.format("%-28s %,7d %,7d %,7d %,11d", executor.name, executor.getPoolSize(),
                    executor.getActiveCount(), executor.getLargestPoolSize(), executor.getCompletedTaskCount()));
        }
    }

    private static void println(StringBuilder out, String s) {
        out.append(s).append(LINE_SEPARATOR);
    }
}
