/*
 * Base for chart-data tasks run on an executor: subclasses fetch data in callChartData, and call
 * times the whole task. The start time is taken in the constructor, so the measured time includes
 * any wait in the executor queue. Above 15000 ms the command is logged as a warning, but no log is
 * written when callChartData throws.
 */
package com.draredor.view.concurrent;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
abstract public class ChartCallable implements Callable<Void> {
    private long reqTime;
    protected JSONObject command;

    public ChartCallable(JSONObject cmd) {
        reqTime = System.currentTimeMillis();
        command = cmd;
    }

    @Override
    public Void call() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
        callChartData();

        long resTime = System.currentTimeMillis() - reqTime;
        if (resTime > 15000L) {
            LogUtil.warn("ResTime -> " + resTime + "ms " + command.toString());
        }
        return null;
    }

    abstract public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException;
}
