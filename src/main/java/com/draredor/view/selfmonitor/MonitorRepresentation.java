/*
 * Builds a multi-section plain-text status report of time, CPU, memory, GC, XView cache, websocket
 * and HTTP traffic, adapter counts, network traffic and executors. toLog passes one StringBuilder
 * through the section printers in a fixed order, and each appends its own lines. The figures come
 * from snapshots kept by the other monitors. startLogging writes the report to the log on a
 * schedule, and WarningCheckLogger uses toLog too.
 */
package com.draredor.view.selfmonitor;

import com.draredor.data.StatusTextConstructor;
import com.draredor.view.AdapterWorker;
import com.draredor.view.LogUtil;
import com.draredor.view.Main;
import com.draredor.view.cache.xview.XCacheManager;
import com.draredor.view.cache.xview.XCacheQueue;
import com.draredor.view.concurrent.ConfiguredExecutors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MonitorRepresentation {
    private static final short TOPIC_LENGTH = 60;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

    private static void printXViewCacheStatus(StringBuilder out) {
        printTopic(out, "XVIEW CACHE STATUS");

        // Column widths 9, 11 and 30 match the row format below, so values line up under their
        // headings.
        println(out, String.format("%9s %11s %30s", "DomainId", "Count", "LastRecordTime"));

        XCacheManager.create();
        Map<Short, XCacheQueue> cacheMap = XCacheManager.getCache();
        // Rows appear in the cache map's own iteration order; each short key is unboxed and then
        // boxed again for the lookup.
        for (Iterator<Short> keys = cacheMap.keySet().iterator(); keys.hasNext();) {
            short domainId = keys.next().shortValue();
            XCacheQueue cache = cacheMap.get(domainId);

            long xviewCount = cache.getTotalXCount();
            long lastRecordTimestamp = cache.getCurrentCacheLastEndTime();

            // An empty queue shows a blank time instead of a formatted timestamp; %,11d groups
            // thousands, e.g. 1,234,567.
            println(out, String.format("%9d %,11d %30s", domainId, xviewCount,
                    xviewCount > 0 ? dateFormat.format(lastRecordTimestamp) : ""));
        }
    }

    private static void printMemoryStatus(StringBuilder out) {
        printTopic(out, "MEMORY");

        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        // Used heap is the committed heap minus its free part; max is the limit that the committed
        // heap can grow to.
        long used = total - free;

        println(out, String.format("%9s   %9s %9s", "Used", "Committed", "Max"));
        // Dividing by 1024 twice truncates, so 1,610,612,735 bytes shows as 1,535 MB.
        println(out, String.format("%,6d MB   %,6d MB %,6d MB", used / 1024 / 1024, total / 1024 / 1024,
                Runtime.getRuntime().maxMemory() / 1024 / 1024));
    }

    private static void printWithBroswersHTTPNetwork(StringBuilder out) {
        printTopic(out, "WITH BROSWERS HTTP NETWORK CONNECTION");

        // A per-second average over the last completed minute.
        long response = HTTPMonitor.getResponeseBytes();
        int requestActiveCount = Main.stats.getRequestsActive();

        println(out, String.format("RequestActiveCount: %,7d, Response: %,11d B/s",
                requestActiveCount, response));
    }

    private static void printWithBroswersWebsocketNetwork(StringBuilder out) {
        printTopic(out, "WITH BROSWERS WEBSOCKET NETWORK");

        // Averages of one-second byte samples held by each collector, so the units are B/s.
        long wsInput = WebsocketMonitor.INBOUND_STATISTIC.getStatistic();
        long wsOutput = WebsocketMonitor.OUTBOUND_STATISTIC.getStatistic();
        int wsCount = WebsocketMonitor.wsCount.intValue();

        println(out, String.format("ConnectionCount:    %,7d", wsCount));
        println(out, String.format("IN:         %,11d B/s, OUT:      %,11d B/s", wsInput, wsOutput));
    }

    private static void printAdapterStatus(StringBuilder out) {
        printTopic(out, "ADAPTER STATUS");

        int eventAdpatersCount = AdapterWorker.get().getEventAdaptersSize();
        int xviewAdpatersCount = AdapterWorker.get().getXviewAdaptersSize();

        // Counts from the last completed 60-second window, not the one in progress.
        int last1minEventCount = AdapterMonitor.getLast1minSendedEventCount();
        int last1minXViewCount = AdapterMonitor.getLast1minSendedXViewCount();

        println(out, String.format("EventAdpaterLoadedCount: %2d, XViewAdpaterLoadedCount: %2d", eventAdpatersCount,
                xviewAdpatersCount));
        println(out, String.format("last1minEventCount: %,7d, last1minXViewCount: %,7d", last1minEventCount,
                last1minXViewCount));
    }

    private static void printTopic(StringBuilder out, String title) {
        StatusTextConstructor.printTopic(out, title);
    }

    /**
     * Opens with the wall-clock time in both readable and epoch-millisecond form, so log entries
     * can be matched against other timestamps.
     */
    public static String toLog() {
        StringBuilder out = new StringBuilder();
        long now = System.currentTimeMillis();
        println(out, String.format("Time: %s (%d)", new Date(now), now));
        StatusTextConstructor.printCpuStatus(out);
        printMemoryStatus(out);
        StatusTextConstructor.printGC(out);
        printXViewCacheStatus(out);
        printWithBroswersWebsocketNetwork(out);
        printWithBroswersHTTPNetwork(out);
        printAdapterStatus(out);
        StatusTextConstructor.printNetworkTraffic(out);
        StatusTextConstructor.printManagedExecutors(out);

        return out.toString();
    }

    private static void println(StringBuilder out, String s) {
        // The platform separator gives native line endings in the log.
        out.append(s).append(LINE_SEPARATOR);
    }

    public static void startLogging() {
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                LogUtil.info(toLog());
            }
        }, 600 /* initialDelay */, 3600 /* period */, TimeUnit.SECONDS);
    }

}
