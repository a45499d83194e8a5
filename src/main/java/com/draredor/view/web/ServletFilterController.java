/*
 * Exposes one agent's servlet filter list as JSON under /servletFilter/list. The TLIST returned by
 * AgentConfigService is copied row by row into plain maps, so each response row carries only oid,
 * clazz, loader and isHook.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.agent.AgentConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.TLIST;
import jennifer.lang.TMAP;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/servletFilter")
public class ServletFilterController extends BaseController {
    @Autowired
    private AgentConfigService agentConfig;

    @RequestMapping(value = "/list", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> getServletFilterList(@RequestParam short sid, @RequestParam int oid) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        TLIST tl = agentConfig.getServletFilterList(sid, oid);
        for(int i = 0; i < tl.size(); i++) {
            // Each element is cast to TMAP, so a list element of any other type makes the request
            // fail with a ClassCastException.
            TMAP tmpRow = (TMAP) tl.get(i);
            Map<String, Object> row = new HashMap<String, Object>();
            // The requested oid is added to every row so the client can tell which agent the row
            // belongs to. isHook becomes true only when the stored byte equals 1.
            row.put("oid", oid);
            row.put("clazz", tmpRow.stringValue("clazz"));
            row.put("loader", tmpRow.stringValue("loader"));
            row.put("isHook", tmpRow.byteValue("isHook") == 1);
            result.add(row);
        }
        return result;
    }
}
