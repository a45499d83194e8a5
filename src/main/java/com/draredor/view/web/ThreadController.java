/*
 * Exposes an agent's thread list as JSON. It fetches a TABLE from AgentThreadService for the given
 * sid and agent, then flattens the table's started, deadlock and current properties and its
 * formatted rows into a map.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.agent.AgentThreadService;

import java.util.HashMap;
import java.util.Map;

import jennifer.lang.TABLE;
import jennifer.lang.TableHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/thread")
public class ThreadController extends BaseController {
    @Autowired
    private AgentThreadService agentThreadService;

    /**
     * Matches only requests carrying format=json. Spring writes the returned map as the response
     * body.
     */
    @RequestMapping(value = "/list", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> list(@RequestParam short sid, @RequestParam int agent) throws DataServerException {
        TABLE table = agentThreadService.getThreadList(sid, agent);
        Map<String, Object> map = new HashMap<String, Object>();

        // A null table gives an empty map rather than an error, so clients must handle a response
        // with none of the four keys.
        if (table != null) {
            TableHelper helper = new TableHelper(table);
            map.put("started", helper.getProperty("started").toString());
            map.put("deadlock", helper.getProperty("deadlock").toString());
            map.put("current", helper.getProperty("current").toString());
            map.put("list", new ViewFormatHelper().formatThreadToList(table));
        }

        return map;
    }
}
