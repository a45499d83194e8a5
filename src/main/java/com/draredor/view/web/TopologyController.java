/*
 * Web endpoints for a user's saved topology layouts. Each handler takes the logged-in user from
 * the request and passes that user's id to TopologyService, so users only read and write their own
 * saved entries. The read and saveList handlers build their answers from the saved list returned
 * by readSaveList.
 */
package com.draredor.view.web;

import com.draredor.view.domain.LoginUser;
import com.draredor.view.service.perf.TopologyService;
import com.draredor.view.util.RequestUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping(value = "/topology")
public class TopologyController extends BaseController {
    @Autowired
    private TopologyService topologyService;

    /**
     * Returns the time minimum from the map configuration stored for the current user.
     */
    @RequestMapping(value = "/mapConfigTimeMin")
    @ResponseBody
    public int mapConfigTimeMin(WebRequest request)
            throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);

        return topologyService.readMapConfigTimeMin(loginUser.getId());
    }

    /**
     * With no key, returns the last saved entry. With a key, returns the first entry whose "key"
     * matches. Returns an empty string when the list is empty or nothing matches.
     */
    @RequestMapping(value = "/read")
    @ResponseBody
    public String readInfo(WebRequest request,
                           @RequestParam(required = false) String key)
            throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);

        JSONArray saveList = topologyService.readSaveList(loginUser.getId());
        if (key == null) {
            if (saveList.length() > 0) {
                return saveList.get(saveList.length() - 1).toString();
            }
        } else {
            for (int i = 0; i < saveList.length(); i++) {
                if (((JSONObject) saveList.get(i)).getString("key").equals(key)) {
                    return saveList.get(i).toString();
                }
            }
        }

        return "";
    }

    @RequestMapping(value = "/saveList")
    @ResponseBody
    public Map<String, String> readSaveList(WebRequest request)
            throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);
        // A TreeMap orders the result by title. If two entries share a title, the later entry's
        // key replaces the earlier one.
        Map<String, String> saveMap = new TreeMap<>();

        JSONArray saveList = topologyService.readSaveList(loginUser.getId());
        for (int i = 0; i < saveList.length(); i++) {
            String title = "", key = "";
            title = ((JSONObject) saveList.get(i)).getString("title");
            key = ((JSONObject) saveList.get(i)).getString("key");
            saveMap.put(title, key);
        }

        return saveMap;
    }

    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public void delete(WebRequest request, String key)
            throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);
        topologyService.delete(loginUser.getId(), key);
    }

    /**
     * locationInfo must be JSON text. A malformed value throws JSONException before the service is
     * called, so nothing is saved. When key is absent, the service receives null.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public void saveLocation(WebRequest request,
                             short[] sids,
                             String title,
                             float nodeScale,
                             boolean isDefaultDisplayName,
                             String locationInfo,
                             @RequestParam(required = false) String key)
            throws JSONException {
        LoginUser loginUser = RequestUtils.getUser(request);

        JSONObject obj = new JSONObject(locationInfo);
        topologyService.saveLocation(loginUser.getId(), sids, title, nodeScale, isDefaultDisplayName, obj, key);
    }
}
