/*
 * Builds websocket tasks that look up transaction records for each sid in a request and push them
 * to a client. One shared handler, created on the first getObject call, keeps the servlet context
 * and its Spring context. sendXviewPointList returns a WebsocketCallable whose
 * reqDataServerAfterProcess first starts one XViewService.searchKeys lookup per sid. It then waits
 * on each result in turn, converts it with XViewPointRecordHelper and sends it as its own JSON
 * message keyed by requestKey.
 */
package com.draredor.view.websocket.custom;

import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.concurrent.WebsocketCallable;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.helper.XViewPointRecordHelper;
import com.draredor.view.service.ViewDataResponseFuture;
import com.draredor.view.service.perf.XViewService;
import com.draredor.view.websocket.ConnectionWithDataCheck;
import com.draredor.view.wrapper.XViewPointRecordWrap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class DefinedDataTypeHandler {
    private ServletContext servletContext;
    private WebApplicationContext webApplicationContext;
    private static DefinedDataTypeHandler handler = null;

    private DefinedDataTypeHandler(ServletContext servletContext) {
        this.servletContext = servletContext;
        // getRequiredWebApplicationContext throws IllegalStateException when no root Spring
        // context is registered, so the handler cannot be built before Spring has started.
        webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the servletContext passed
     * on any later call is ignored.
     */
    public static synchronized DefinedDataTypeHandler getObject(ServletContext servletContext) {
        if (handler == null) {
            handler = new DefinedDataTypeHandler(servletContext);
        }
        return handler;
    }

    public Callable sendXviewPointList(JSONObject command, ConnectionWithDataCheck connectionWithDataCheck) throws JSONException {
        return new WebsocketCallable(command, connectionWithDataCheck) {

            @Override
            public void reqDataServerAfterProcess() throws JSONException,
                    DataServerException, IOException, ExecutionException, InterruptedException {
                // searchCondition and requestKey are inherited from WebsocketCallable.
                // searchCondition must hold txidsBySid, an object mapping each sid string to an
                // array of txid strings, plus stime and etime readable as longs.
                XViewService xviewService = webApplicationContext.getBean(XViewService.class);

                JSONObject json = searchCondition.getJSONObject("txidsBySid");
                long stime = searchCondition.getLong("stime");
                long etime = searchCondition.getLong("etime");

                Map<Short, ViewDataResponseFuture<List<TransactionViewData>>> listBySid = new HashMap<Short, ViewDataResponseFuture<List<TransactionViewData>>>();
                for (Iterator itr = json.keys(); itr.hasNext(); ) {
                    String sid = (String) itr.next();
                    JSONArray txids = json.getJSONArray(sid);
                    long[] txidValues = new long[txids.length()];
                    for (int i = 0, max = txids.length(); i < max; i++) {
                        txidValues[i] = Long.parseLong(txids.getString(i));
                    }
                    // Every search is started here before any future.get() below blocks. For
                    // example, {"3":["100","200"]} maps key 3 to searchKeys(3, stime, etime, [100,
                    // 200]). A non-numeric sid or txid throws NumberFormatException.
                    listBySid.put(Short.parseShort(sid), xviewService.searchKeys(Short.parseShort(sid), stime, etime, txidValues));
                }


                // Send one domain's result at a time, restarting iteration after each removal
                while (true) {
                    for (short sid : listBySid.keySet()) {
                        ViewDataResponseFuture<List<TransactionViewData>> future = listBySid.get(sid);
                        XViewPointRecordHelper helper = new XViewPointRecordHelper(future.get(), servletContext);
                        List<XViewPointRecordWrap> list = helper.getList(sid);
                        JSONObject sendJSONObj = new JSONObject();
                        sendJSONObj.put(requestKey, list);
                        connectionWithDataCheck.sendMessage(sendJSONObj.toString());
                        listBySid.remove(sid);
                        // Breaking right after remove keeps the for-each from advancing over a
                        // modified HashMap, which could throw ConcurrentModificationException.
                        // Messages go out in HashMap key order, not request order.
                        break;
                    }
                    if (listBySid.size() == 0) {
                        break;
                    }
                }
            }

        };
    }
}
