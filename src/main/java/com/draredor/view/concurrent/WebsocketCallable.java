/*
 * Base for tasks that query a data server and reply over a websocket connection. call runs the
 * subclass's reqDataServerAfterProcess, which can send replies through sendMessage. The command
 * must carry requestKey and searchCondition, which the constructor reads eagerly so subclasses can
 * use them.
 */
package com.draredor.view.concurrent;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.websocket.ConnectionWithDataCheck;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class WebsocketCallable implements Callable<Void> {
    private JSONObject command;
    private ConnectionWithDataCheck connectionWithDataCheck;

    protected String requestKey;
    protected JSONObject searchCondition;

    public WebsocketCallable(JSONObject command, ConnectionWithDataCheck connectionWithDataCheck) throws JSONException {
        this.command = command;
        this.connectionWithDataCheck = connectionWithDataCheck;
        // org.json getString and getJSONObject throw JSONException when the key is absent, so a
        // malformed command fails at construction rather than on the worker thread.
        this.requestKey = command.getString("requestKey");
        this.searchCondition = command.getJSONObject("searchCondition");
    }

    @Override
    public Void call() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
        reqDataServerAfterProcess();
        return null;
    }

    abstract public void reqDataServerAfterProcess() throws JSONException, DataServerException, IOException, ExecutionException, InterruptedException;

    public void sendMessage(String message) throws IOException {
        connectionWithDataCheck.sendMessage(message);
    }
}
