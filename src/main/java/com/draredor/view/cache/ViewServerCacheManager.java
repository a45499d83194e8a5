/*
 * Keeps one shared instance that, once started, runs two repeating background jobs: one refreshes
 * the cached instance info of all domains and one recalculates peak dates. The constructor fetches
 * both workers from the web application context, and callers obtain the instance through the
 * static getter before calling either start method. Each job catches and logs its failures, so one
 * failed run does not end the schedule.
 */
package com.draredor.view.cache;

import com.draredor.view.LogUtil;
import com.draredor.view.cache.peak.PeakDateCalculator;
import com.draredor.view.concurrent.ConfiguredExecutors;
import com.draredor.view.core.nio.DataServerException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.springframework.web.context.WebApplicationContext;

public class ViewServerCacheManager {

    private static ViewServerCacheManager viewServerCacheManager; 
    
    private AllDomainInstanceInfo allDomainInstanceInfo;

    private PeakDateCalculator peakDateCaculator;
    
    public static ViewServerCacheManager getViewServerCacheManager(WebApplicationContext webApplicationContext) {
        // Only the context passed on the first call is used; later calls return the existing
        // instance and ignore their argument.
        if (viewServerCacheManager == null) viewServerCacheManager = new ViewServerCacheManager(webApplicationContext);
        return viewServerCacheManager;
    }

    private ViewServerCacheManager(WebApplicationContext webApplicationContext) {
        this.allDomainInstanceInfo = AllDomainInstanceInfo.getInstance(webApplicationContext);
        this.peakDateCaculator = PeakDateCalculator.getInstance(webApplicationContext);
    }

    /**
     * Each call schedules another task on the executor, so calling this twice runs the refresh
     * twice per period.
     */
    public void startDomainInstanceInfoCache() {
        // First run after 500 ms, then every 500 ms. The checked exceptions listed and any runtime
        // exception are caught and logged.
        ConfiguredExecutors.targetInfoCacheExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception left uncaught here would make scheduleAtFixedRate cancel all
                    // later runs, which is why every listed type is caught and logged.
                    allDomainInstanceInfo.updateInfo();
                } catch (InterruptedException e) {
                    LogUtil.error(e);
                } catch (ExecutionException e) {
                    LogUtil.error(e);
                } catch (DataServerException e) {
                    LogUtil.error(e);
                } catch (RuntimeException e) {
                    LogUtil.error(e);
                }
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
    }

    public void startPeakDateCalculate() {
        // First run after one minute, then every minute. A runtime exception is logged too, so
        // later runs still happen.
        ConfiguredExecutors.peakDateCalculateExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    peakDateCaculator.calculatePeakdate();
                } catch (DataServerException e) {
                    LogUtil.error(e);
                } catch (RuntimeException e) {
                    LogUtil.error(e);
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
    }
}
