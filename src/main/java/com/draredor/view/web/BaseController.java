/*
 * Shared base for the web controllers. It supplies an HTML response wrapper, a redirect that
 * leaves the model out of its URL, and list conversion helpers. It also provides one exception
 * handler for every request, which logs the failure and sets status 500. That handler includes
 * error details in the body only when the config flag allows it. For a DataServerException, the
 * details also name the data server by domain id.
 */
package com.draredor.view.web;

import com.google.common.primitives.Ints;
import com.draredor.data.viewdata.OTypeOidPairViewData;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.service.DomainService;
import com.draredor.view.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jennifer.lang.NUMBERA;
import jennifer.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.RedirectView;

public class BaseController {

    @Autowired
    private DomainService domainService;
    /**
     * Built once per controller instance in the constructor and reused by every get call.
     */
    private HttpHeaders responseHeaders = new HttpHeaders();

    public BaseController() {
        responseHeaders.add("Content-Type", "text/html; charset=UTF-8");
    }

    /**
     * Wraps the string with status 201 and the HTML UTF-8 content type.
     */
    public ResponseEntity<String> get(String data) {
        return new ResponseEntity(data, responseHeaders, HttpStatus.CREATED);
    }

    /**
     * A redirect that leaves the page model (ViewInterceptor's postHandle) out of its URL, where it
     * grows with the agents and domains.
     */
    protected ModelAndView redirectWithoutModel(String url) {
        RedirectView rv = new RedirectView(url);
        rv.setExposeModelAttributes(false);
        return new ModelAndView(rv);
    }

    protected short replaceMaid(short mxid) {
        return mxid;
    }

    /**
     * A null input gives null, not an empty list. Otherwise there is one Integer per element, in
     * order.
     */
    protected List<Integer> getIntList(NUMBERA arry) {
        if(arry == null) {
            return null;
        }

        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0, max = arry.length(); i < max; i++) {
            list.add(arry.intValue(i));
        }

        return list;
    }

    /**
     * Logs the request and the exception, then answers 500. When
     * hide_server_error_message_in_browser is set, the body is an empty map.
     */
    @ExceptionHandler(Exception.class)
    public @ResponseBody Map<String, Object> handleException(Exception e, HttpServletRequest request, HttpServletResponse response ) {
        Map<String, Object> result = new HashMap<String, Object>();
        boolean hideServerErrorMessageInBrowser = ConfigValue.hide_server_error_message_in_browser;
        LogUtil.error( request.toString() );
        LogUtil.error(e);
        response.setStatus(500);
        if (!hideServerErrorMessageInBrowser) {

            if (e instanceof DataServerException) {
                short domainId = ((DataServerException) e).getDomainId();
                DataServer dataServer = domainService.get(domainId);
                result.put("is_ds", true);
                // an unknown search session key is reported under domain 0, which has no entry
                result.put("ds_str", (dataServer != null ? dataServer.getShortName() : "") + "(" + domainId + ")");
            } else {
                result.put("is_ds", false);
            }
            result.put("exception", StringUtils.getStackTrace(e));
            result.put("request", request.toString());
        }
        return result;
    }

    /**
     * There is one pair per oid, all with the same otype. An empty array gives an empty list.
     */
    protected List<OTypeOidPairViewData> getOTypeOidPairViewDataList(byte otype, int[] oids) {

        List<OTypeOidPairViewData> list = new ArrayList<OTypeOidPairViewData>();
        for(int i = 0, length = oids.length; i < length; i++) {
            list.add(new OTypeOidPairViewData(otype, oids[i]));
        }
        return list;
    }

    /**
     * Reads the group's target JSON, whose keys are sids as text. A null value maps to no oids. An
     * empty array maps to every oid the instance cache lists for that sid. A non-empty array maps
     * to exactly its oids. For example, {"1":null,"2":[5,6]} gives {1:[], 2:[5,6]}.
     */
    protected Map<Short, int[]> getAccessibleOidArrayMap(Group group) throws JSONException {
        Map<Short, int[]> oidsBySid = new HashMap<Short, int[]>();

        JSONObject target = new JSONObject(group.getTarget());
        Iterator iterator = target.keys();

        while(iterator.hasNext()) {
            // A key that isn't a valid short makes parseShort throw NumberFormatException.
            String sid = String.valueOf(iterator.next());

            if(target.isNull(sid)) {
                oidsBySid.put(Short.parseShort(sid), new int[0]);
                continue;
            }

            List<Integer> oidList = null;
            if (target.getJSONArray(sid).length() == 0) {
                oidList = InstanceCacheManager.getOidList(Short.parseShort(sid), 104);
            } else {
                oidList = JSONUtil.toList(target.getJSONArray(sid));
            }

            int[] oids = Ints.toArray(oidList);
            oidsBySid.put(Short.parseShort(sid), oids);
        }

        return oidsBySid;
    }
}
