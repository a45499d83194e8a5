/*
 * Issues a short-URL key for the logged-in session user from a JSON request body. createUrl reads
 * the "jennifer5user" session attribute and parses the data parameter. It then checks the user id,
 * the "url" field and that userService still finds the user. Next it adds the user id, the value
 * from userService.getPassword and a timestamp to the JSON and passes it to shortUrlService. The
 * resulting short URL is encoded into the "key" entry of the response map, and each failed check
 * returns the map with no entries instead.
 */
package com.draredor.view.web.auth.basic;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.service.ShortUrlService;
import com.draredor.view.service.UserService;
import com.draredor.view.util.RequestUtils;
import com.draredor.view.web.BaseController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jennifer.util.Base64;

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
@RequestMapping("/auth/basic")
public class BasicAuthController extends BaseController {

    @Autowired
    private ShortUrlService shortUrlService;
    
    @Autowired
    private UserService userService;
    
    /**
     * Returns {"key": ...} on success and an empty map on any rejected or failed step, so callers
     * must treat a missing "key" as failure rather than expect an error status.
     */
    @RequestMapping(value = "/createUrl", method = RequestMethod.POST)
    public @ResponseBody Map<String, String> createUrl(@RequestParam String data, WebRequest request) throws DataServerException {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        HashMap<String, String> map = new HashMap<String, String>();
        
        // Checked before parsing, so requests without a session user never reach the services.
        if(user == null) {
            return map;
        }
        
        JSONObject obj;
        
        // Malformed JSON falls back to an empty object, which has no "url" and is then rejected by
        // the url check below.
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = new JSONObject();
        }
        
        String userId = user.getId();
        // An empty id is treated like no login.
        if("".equals(userId)) {
            return map;
        }

        String url= obj.optString("url", "");
        if("".equals(url)) {
            return map;
        }
        
        // Confirms the session user still exists in the user store before its data is read.
        if (userService.find(userId) == null) {
            return map;
        }
        
        // Added only after validation so the payload carries the caller's identity and creation
        // time, e.g. {"url":...,"userId":"u1","key":...,"time":...}; a JSONException here is only
        // logged and generation still runs.
        try {
            obj.put("userId", userId);
            obj.put("key", userService.getPassword(userId));
            obj.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        
        String shortUrl = null;
        
        // Any exception from generation leaves shortUrl null, which returns the empty map.
        try {
            shortUrl = shortUrlService.generateShortUrl(obj);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        
        if (shortUrl == null) {
            return map;
        }
        
        // getBytes() uses the platform default charset; the URL encoding below escapes any
        // characters of the encoded form that are reserved in URLs.
        shortUrl = Base64.encode(shortUrl.getBytes()); 
        
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, the map would stay empty.
            map.put("key", URLEncoder.encode(shortUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.warn(e);
        }
        
        return map;
    }

}
