/*
 * Holds shared thread pools, all built when the class first loads. The chart-data pool size is
 * read from ConfigValue at that moment, so later changes to that value do not resize it. The other
 * pools have fixed sizes of 3, 1, 1 and 10 threads, and each thread factory names its threads
 * after its pool.
 */
package com.draredor.view.concurrent;

import com.draredor.view.config.ConfigValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

public class ConfiguredExecutors {
    final public static ExecutorService getChartDataExecutor = Executors.newFixedThreadPool(ConfigValue.dashboard_chart_responese_threadpool_count, new CustomizableThreadFactory("getChartDataExecutor"));

    final public static ScheduledExecutorService selfMonitorExecutor = Executors.newScheduledThreadPool(3, new CustomizableThreadFactory("selfMonitorExecutor"));

    final public static ScheduledExecutorService targetInfoCacheExecutor = Executors.newScheduledThreadPool(1, new CustomizableThreadFactory("targetInfoCacheExecutor"));

    final public static ScheduledExecutorService peakDateCalculateExecutor = Executors.newScheduledThreadPool(1, new CustomizableThreadFactory("peakDateCalculateExecutor"));

    final public static ExecutorService serverJobExecutor = Executors.newFixedThreadPool(10, new CustomizableThreadFactory("serverJobExecutor"));


}
