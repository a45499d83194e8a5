/*
 * Exposes front-end settings of one data server, chosen by sid, as thin endpoints that pass
 * straight to FrontEndService. They cover the return URLs for Java, .NET and PHP and the list of
 * monitored URLs. The get endpoints answer only GET requests that carry format=json, while set and
 * remove accept any method.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.mng.FrontEndService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/frontEnd")
public class FrontEndMngController extends BaseController {
    @Autowired
    private FrontEndService feService;

    @RequestMapping(value = "/returl/get", params = "format=json", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, String> getFrontEndUrl(@RequestParam short sid) throws DataServerException {
        return feService.getFrontEndRetrunUrl(sid);
    }

    @RequestMapping("/returl/set")
    public @ResponseBody
    void setFrontEndUrl(@RequestParam short sid, @RequestParam String url_java, @RequestParam String url_net, @RequestParam String url_php)
            throws DataServerException {
        feService.setFrontEndRetrunUrl(sid, url_java, url_net, url_php);
    }

    @RequestMapping(value = "/monitorurl/get", params = "format=json", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Object> getFrontEndMonitoringUrl(@RequestParam short sid) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        // The service's list is wrapped under the key list, so the JSON response is an object
        // holding that list.
        map.put("list", feService.getFrontEndMonitoringUrlList(sid));
        return map;
    }

    @RequestMapping("/monitorurl/set")
    public @ResponseBody
    void setFrontEndMonitoringUrl(@RequestParam short sid, @RequestParam String url, @RequestParam(required = false, value = "instList[]") int[] instList)
            throws DataServerException {
        feService.setFrontEndMonitoringUrl(sid, url, instList);
    }

    @RequestMapping("/monitorurl/remove")
    public @ResponseBody
    void setFrontEndMonitoringUrl(@RequestParam short sid, @RequestParam String url)
            throws DataServerException {
        feService.removeFrontEndMonitoringUrl(sid, url);
    }
}
