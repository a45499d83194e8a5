/*
 * Serves the JSON and file endpoints under /agent that list, rename, remove, configure, upgrade
 * and pull logs from agents held by data servers, each server chosen by a short sid. Most
 * endpoints hand their parameters straight to AgentService, AgentConfigService or DomainService
 * and return the result as the response body. The tree, multi-server and period endpoints merge
 * several service lists into flat maps. Per-user access limits come from the session's login user
 * and its group's target JSON, read through GroupService. Help text is read from classpath
 * resources. No state is kept between requests beyond the injected services.
 */
package com.draredor.view.web;

import com.draredor.data.def.CopySupportingAgentSettingType;
import com.draredor.view.LogUtil;
import com.draredor.view.config.HelpGroup;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.Agent;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.help.HelpConf;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.agent.AgentConfigService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.util.JSONUtil;
import com.draredor.view.util.RequestUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jennifer.lang.STRINGS;
import jennifer.lang.TMAP;
import jennifer.util.Cast;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/agent")
public class AgentListController extends BaseController {
    @Autowired
    private DomainService domainService;
    @Autowired
    private AgentService agentService;
    /**
     * Backs the config table reads and writes and the setting copy; the other agent reads and
     * writes go through agentService.
     */
    @Autowired
    private AgentConfigService agentConfig;
    @Autowired
    private GroupService groupService;

    /**
     * Spring prefers the more specific mappings below, so this catch-all only renders the agent
     * index view for single-segment paths that no other handler claims.
     */
    @RequestMapping("/*")
    public ModelAndView root(WebRequest request) {
        return new ModelAndView("agent/index");
    }

    /**
     * Returns the short names of the requested oids, taken from the full agent list formatted with
     * code 1; a null or empty oids array gives an empty list.
     */
    @RequestMapping(value = "/names/oids", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<String> oidListToNames(@RequestParam short sid, @RequestParam(value = "oids[]", required = false) int[] oids
    ) throws DataServerException {

        List<String> names = new ArrayList<String>();
        if (oids != null && oids.length > 0) {
            List<Map<String, Object>> list = new ViewFormatHelper().formatAgentToList(
                    agentService.getAllList(sid),
                    (short) 1);
            // Names follow the order of the formatted list, not the order of oids: with oids [7,3]
            // and rows for 3 then 7 the result is [name of 3, name of 7]. A duplicated oid adds
            // the same name twice.
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> inst = list.get(i);
                for (int j = 0; j < oids.length; j++) {
                    // The formatter must store oid as an Integer, or this unboxing cast throws
                    // ClassCastException.
                    int oid = (Integer) inst.get("oid");
                    if (oid == oids[j]) {
                        names.add((String) inst.get("shortName"));
                    }
                    // Once as many names as requested oids have been found, the scan of the oids
                    // for this row stops.
                    if (names.size() == oids.length) {
                        break;
                    }
                }
            }
        }
        return names;
    }

    @RequestMapping(value = "/names", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> allListToJson(@RequestParam short sid,
                                            @RequestParam(required = false, defaultValue = "1") short code)
            throws DataServerException {
        return agentService.getOrderedAgentList(sid, code);
    }

    /**
     * Lists the agents fetched with code 52 and adds a boolean "pending" to each row, changing the
     * service's row maps in place before they are returned.
     */
    @RequestMapping(value = "/names/pending", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> allListToJsonForPending(@RequestParam short sid)
            throws DataServerException {
        List<Map<String, Object>> list = agentService.getOrderedAgentList(sid,
                (short) 52);
        for (Map<String, Object> row : list) {
            int oid = (Integer) row.get("oid");
            String statusMsg = (String) row.get("statusMsg");
            // Only rows whose statusMsg is exactly "Supported" make a service call for pending
            // options; every other row gets false without a call.
            if (statusMsg.equals("Supported")) {
                row.put("pending", agentService.isPendingAgentOptions(sid, oid));
            } else {
                row.put("pending", false);
            }
        }
        return list;
    }

    /**
     * Shares its Java name with the method above but is a separate overload on its own URL; it
     * applies one agent's pending options and returns the service's result.
     */
    @RequestMapping(value = "/apply/pending", method = RequestMethod.GET)
    public
    @ResponseBody
    boolean allListToJsonForPending(@RequestParam short sid, @RequestParam int oid)
            throws DataServerException {
        return agentService.applyPendingAgentOptions(sid, oid);
    }

    /**
     * Flattens the ordered agent lists of several data servers into one list, tagging each row
     * with its server.
     */
    @RequestMapping(value = "/names/multi", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> allListToJsonForMulti(@RequestParam(value = "sids[]") short[] sids,
                                                    @RequestParam(required = false, defaultValue = "1") short code)
            throws DataServerException, JSONException {

        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < sids.length; i++) {
            List<Map<String, Object>> agents = agentService.getOrderedAgentList(sids[i], code);
            DataServer ds = domainService.get(sids[i]);
            for (int j = 0; j < agents.size(); j++) {
                // Each row is a new map, so the service's own rows stay unchanged. sid, domainName
                // and etc are put first and the agent row is merged over them, so an agent key
                // with the same name overrides the tag. etc and domainName both hold the server's
                // short name.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sid", ds.getSid());
                map.put("domainName", ds.getShortName());
                map.put("etc", ds.getShortName());
                map.putAll(agents.get(j));
                result.add(map);
            }
        }
        return result;
    }

    /**
     * Builds a flat list of tree nodes, each with a dotted treeIndex path. Each server gets a root
     * node, then its ordered agents, then agents that only have data in the period. For example,
     * with server index 0, ordered oids 10 and 11 and period oids 11 and 12, the nodes are "0" for
     * the server, "0.0" for oid 10 with existData false, "0.1" for oid 11 with true and "0.2" for
     * oid 12 with true.
     */
    @RequestMapping(value = "/names/tree", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> allListToJsonForTree(@RequestParam(value = "sids[]") short[] sids,
                                                   @RequestParam long startTime,
                                                   @RequestParam long endTime,
                                                   @RequestParam(required = false, defaultValue = "1") short code,
                                                   WebRequest request)
            throws DataServerException, JSONException {

        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < sids.length; i++) {
            DataServer ds = domainService.get(sids[i]);
            List<Map<String, Object>> agents = agentService.getOrderedAgentList(sids[i], code);
            // The period list is limited to the agents the user's group may see, via the private
            // getAccessibleAgents at the end of the class.
            List<Agent> dataAgents = agentService.findPeriodAgentList(sids[i], startTime, endTime, getAccessibleAgents(sids[i], request));
            // Both maps act as sets of oids; only containsKey is ever checked.
            Map<Integer, Boolean> cacheAgents = new HashMap<>();
            Map<Integer, Boolean> cacheDataAgents = new HashMap<>();

            // Starts at the ordered agent count and grows in the last loop, so appended agents
            // continue the numbering after the ordered ones.
            int agentCount = agents.size();
            // The server root node uses oid -1, status 3 and existData true so it stands apart
            // from real agents.
            result.add(createTargetNodeData(sids[i], -1, ds.getShortName(), i + "", (byte) 3, true));

            for (int j = 0; j < dataAgents.size(); j++) {
                cacheDataAgents.put(dataAgents.get(j).getOid(), true);
            }

            for (int j = 0; j < agentCount; j++) {
                Map<String, Object> agent = agents.get(j);
                int oid = (int) agent.get("oid");
                // The ordered rows must carry status as a Byte; the cast and unboxing fail for any
                // other type.
                result.add(createTargetNodeData(ds.getSid(), oid, (String) agent.get("shortName"), i + "." + j, ((Byte) agent.get("status")).byteValue(), cacheDataAgents.containsKey(oid)));
                cacheAgents.put(oid, true);
            }

            // Adds agents that reported data in the period but are missing from the ordered list,
            // so they still appear under their server.
            for (int j = 0; j < dataAgents.size(); j++) {
                int oid = dataAgents.get(j).getOid();
                if (!cacheAgents.containsKey(oid)) {
                    Agent agent = dataAgents.get(j);
                    result.add(createTargetNodeData(ds.getSid(), oid, agent.getShortName(), i + "." + agentCount, agent.getStatus(), true));
                    agentCount++;
                }
            }
        }
        return result;
    }

    /**
     * Builds one tree node map with the six keys that the tree endpoint fills for every node.
     */
    private Map<String, Object> createTargetNodeData(short sid, int oid, String shortName, String treeIndex, byte status, boolean existData) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sid", sid);
        map.put("oid", oid);
        map.put("shortName", shortName);
        map.put("treeIndex", treeIndex);
        map.put("status", status);
        map.put("existData", existData);
        return map;
    }

    /**
     * Returns the statusMsg of the given oid from the agent list formatted with the requested
     * code. It returns null when the oid is absent, and the last matching row wins when the oid
     * appears more than once, because the loop never breaks.
     */
    @RequestMapping(value = "/feature", method = RequestMethod.GET)
    public
    @ResponseBody
    String getAgentFeatureCode(@RequestParam short sid, @RequestParam int oid, @RequestParam(defaultValue = "1") short code)
            throws DataServerException {
        String result = null;
        List<Map<String, Object>> list = new ViewFormatHelper().formatAgentToList(
                agentService.getAllList(sid),
                code);
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> info = list.get(i);
            int tmpOid = (int) info.get("oid");
            if (oid == tmpOid) {
                result = (String) info.get("statusMsg");
            }
        }
        return result;
    }

    /**
     * Both names are optional and reach modifyName as null when omitted; the result is the
     * service's boolean.
     */
    @RequestMapping(value = "/names", method = RequestMethod.POST)
    public
    @ResponseBody
    boolean agentName(@RequestParam short sid, @RequestParam int oid, @RequestParam(required = false) String shortName, @RequestParam(required = false) String longName)
            throws DataServerException {
        return agentService.modifyName(sid, oid, shortName, longName);
    }

    @RequestMapping(value = "/names/remove", method = RequestMethod.POST)
    public
    @ResponseBody
    boolean agentNameRemove(@RequestParam short sid, @RequestParam int oid)
            throws DataServerException {
        return agentService.remove(sid, new Cast(oid).cint());
    }

    @RequestMapping(value = "/hosts", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Agent> hostName(@RequestParam short sid)
            throws DataServerException {
        return agentService.findHost(sid);
    }


    /**
     * Uses RequestUtils' access list. A null or empty list means no restriction, so the whole
     * agent list is returned. The period endpoints below use the private getAccessibleAgents
     * instead, which returns an empty list rather than null.
     */
    @RequestMapping(value = "/listAll", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Agent> onlyAgentListBySid(@RequestParam short sid, WebRequest request)
            throws DataServerException, JSONException {
        List<Integer> accessibleAgents = RequestUtils.getAccessibleAgents(request, sid);
        if (accessibleAgents == null || accessibleAgents.size() == 0) {
            return agentService.getOnlyAgentList(sid);
        } else {
            return agentService.getOnlyAgentList(sid, accessibleAgents);
        }
    }

    /**
     * The access list is an empty list when the user has no group; what the service does with an
     * empty list is left to findPeriodAgentList.
     */
    @RequestMapping(value = "/list/period", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Agent> findPeriodAgentList(@RequestParam short sid,
                                    @RequestParam long startTime,
                                    @RequestParam long endTime, WebRequest request)
            throws DataServerException, JSONException {

        List<Integer> accessibleAgents = getAccessibleAgents(sid, request);

        return agentService.findPeriodAgentList(sid, startTime, endTime, accessibleAgents);
    }

    /**
     * The request parameter here is "sid[]", not "sids[]" as in the tree and multi endpoints. Each
     * row carries only etc, sid, oid and shortName.
     */
    @RequestMapping(value = "/list/period/multi", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> findPeriodAgentListMulti(@RequestParam(value = "sid[]") short[] sid,
                                                       @RequestParam long startTime,
                                                       @RequestParam long endTime, WebRequest request)
            throws DataServerException, JSONException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < sid.length; i++) {
            List<Integer> accessibleAgents = getAccessibleAgents(sid[i], request);
            List<Agent> agents = agentService.findPeriodAgentList(sid[i], startTime, endTime, accessibleAgents);
            DataServer ds = domainService.get(sid[i]);

            for (int j = 0; j < agents.size(); j++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("etc", ds.getShortName());
                map.put("sid", ds.getSid());
                map.put("oid", agents.get(j).getOid());
                map.put("shortName", agents.get(j).getShortName());
                result.add(map);
            }
        }
        return result;
    }

    /**
     * Host variant that passes start and end times as strings, unparsed, together with
     * RequestUtils' host access list.
     */
    @Deprecated
    @RequestMapping(value = "/host/list/period", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Agent> findPeriodHostList(@RequestParam short sid,
                                   @RequestParam String startTime,
                                   @RequestParam String endTime, WebRequest request)
            throws DataServerException, JSONException {
        List<Integer> accessibleHosts = RequestUtils.getAccessibleHosts(request, sid);
        return agentService.findPeriodHostList(sid, startTime, endTime, accessibleHosts);
    }

    @Deprecated
    @RequestMapping(value = "/host/list", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Agent> onlyHostListBySid(@RequestParam short sid, WebRequest request)
            throws DataServerException, JSONException {
        List<Integer> accessibleHosts = RequestUtils.getAccessibleHosts(request, sid);
        return agentService.getOnlyHostList(sid, accessibleHosts);
    }

    @RequestMapping(value = "/config", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> sessionListToJson(@RequestParam short sid
            , @RequestParam(required = false, defaultValue = "1") short code)
            throws DataServerException {
        return agentService.getOrderedSessionList(sid, code);
    }

    /**
     * Turns the agent's option map into rows of key, flags and string values. A null config table
     * gives an empty list.
     */
    @RequestMapping(value = "/config/table", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> configTable(@RequestParam short sid,
                                          @RequestParam int oid,
                                          @RequestParam(defaultValue = "1") byte langType,
                                          WebRequest request)
            throws DataServerException {
        TMAP dataSet = agentConfig.getConfigTable(sid, oid);
        List<Map<String, Object>> list = new ArrayList<>();

        if (dataSet != null) {
            TMAP data = (TMAP) dataSet.get("optionMap");

            // The key and value enumerations are walked in step, pairing the n-th key with the
            // n-th value, so this depends on both yielding entries in the same order.
            Enumeration<String> keys = data.keys();
            Enumeration<TMAP> values = data.elements();

            while (keys.hasMoreElements()) {
                Map<String, Object> map = new HashMap<String, Object>();
                String key = keys.nextElement();
                TMAP value = values.nextElement();
                map.put("key", key);
                // Both flags are stored as bytes, and only the value 1 counts as true.
                map.put("needReboot", value.byteValue("needReboot") == 1);
                map.put("usingDefault", value.byteValue("usingDefault") == 1);
                map.put("values", ((STRINGS) value.get("value")).value);
                map.put("defaultValues", ((STRINGS) value.get("defaultValue")).value);
                // agentOwnValues is null when the agent sends no own value for the option.
                map.put("agentOwnValues", value.containsKey("agentOwnValue") ? ((STRINGS) value.get("agentOwnValue")).value : null);
                list.add(map);
            }

            // Boolean.compareTo puts false before true, so options with their own settings come
            // first, then defaulted ones, each group in key order. For example, rows (a, default)
            // and (b, not default) sort as b then a.
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    Boolean b1 = (Boolean) o1.get("usingDefault");
                    Boolean b2 = (Boolean) o2.get("usingDefault");
                    String s1 = (String) o1.get("key");
                    String s2 = (String) o2.get("key");
                    int compare = b1.compareTo(b2);
                    return (compare != 0) ? compare : s1.compareTo(s2);
                }
            });
        }
        return list;
    }

    /**
     * Has no method restriction, so any HTTP method reaches it. keys, values and usingDefaults are
     * parallel arrays passed unchanged to the service, whose string result is returned.
     */
    @RequestMapping(value = "/config/table/save")
    public
    @ResponseBody
    String configTableSave(@RequestParam short sid,
                           @RequestParam int oid,
                           @RequestParam byte langType,
                           @RequestParam String version,
                           @RequestParam(value = "keys[]") String[] keys,
                           @RequestParam(value = "values[]") String[] values,
                           @RequestParam(value = "usingDefaults[]") boolean[] usingDefaults)
            throws DataServerException {
        return agentConfig.setConfigTable(sid, oid, langType, version, keys, values, usingDefaults);
    }

    /**
     * Same parallel arrays as the single save, plus one oid, language type and version per agent;
     * the service's per-oid result map is returned unchanged.
     */
    @RequestMapping(value = "/config/table/save/multi")
    public
    @ResponseBody
    Map<Integer, String> configTableSaveMulti(@RequestParam short sid,
                                              @RequestParam(value = "oids[]") int[] oids,
                                              @RequestParam(value = "langTypes[]") byte[] langTypes,
                                              @RequestParam(value = "versions[]") String[] versions,
                                              @RequestParam(value = "keys[]") String[] keys,
                                              @RequestParam(value = "values[]") String[] values,
                                              @RequestParam(value = "usingDefaults[]") boolean[] usingDefaults)
            throws DataServerException {
        return agentConfig.setConfigTables(sid, oids, langTypes, versions, keys, values, usingDefaults);
    }

    /**
     * Each HelpGroup entry holds "name:path". For example "Logging : log_opt" gives name "Logging"
     * and path "log_opt". With more colons only the first two parts are used, and an entry without
     * a colon keeps its whole value as name with empty path and text.
     */
    @RequestMapping(value = "/config/help", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getAgentHelpList(@RequestParam(defaultValue = "1") byte langType, WebRequest request) {
        // Requires a logged-in user in the session, whose language picks the help folder.
        LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        List<Map<String, Object>> list = new ArrayList<>();

        Map<String, Object> help = HelpGroup.toMap(langType);
        Iterator<String> iterator = help.keySet().iterator();

        while (iterator.hasNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            String key = iterator.next();
            String name = "";
            String path = "";
            String text = "";

            String tmpStr = help.get(key).toString();

            if (tmpStr.contains(":")) {
                name = tmpStr.split(":")[0].trim();
                path = tmpStr.split(":")[1].trim();
            } else {
                name = tmpStr;
            }

            if (path.length() > 0) {
                // The resource is looked up under resource/help/, from the agent help folder for
                // langType, then the user's language, then the path with ".help" appended. A
                // missing file gives a null stream, and getFileText turns that into empty text.
                InputStream is = getAgentHelpPath(HelpConf.getAgent(langType) + "/" + loginUser.getLanguage() + "/" + path + ".help");

                try {
                    text = getFileText(is);
                } catch (NullPointerException e) {
                    text = "";
                }
            }

            map.put("index", key);
            map.put("name", name);
            map.put("path", path);
            map.put("text", text);

            list.add(map);
        }

        return list;
    }

    /**
     * Groups every help file under the agent folder for langType and the user's language by the
     * first character of its name. For example, names "batch" and "buffer" both land in a list
     * under "b".
     */
    @RequestMapping(value = "/config/help/all", params = "format=json", method = RequestMethod.GET)
    public
    @ResponseBody
    Map<String, Object> getAgentHelpAllList(@RequestParam(defaultValue = "1") byte langType, WebRequest request) {
        LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        List<Map<String, Object>> list = getAgentHelpAll(HelpConf.getAgent(langType) + "/" + loginUser.getLanguage());
        Map<String, Object> result = new HashMap<String, Object>();

        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            // Takes only the first character, so keys are case-sensitive: "Batch" and "batch" fall
            // into different groups.
            String key = ((String) map.get("name")).substring(0, 1);

            if (!result.containsKey(key)) {
                result.put(key, new ArrayList());
            }

            ((List<Map<String, Object>>) result.get(key)).add(map);
        }

        return result;
    }

    /**
     * Copies settings from one agent to target agents, possibly on another server. types names
     * enum constants. An unknown name makes valueOf throw IllegalArgumentException, and omitted
     * types reach the service as null.
     */
    @RequestMapping(value = "/setting/copy")
    public
    @ResponseBody
    boolean copySupportingAgentSetting(@RequestParam short sid,
                                       @RequestParam int oid,
                                       @RequestParam short targetSid,
                                       @RequestParam(value = "targetOids[]") int[] targetOids,
                                       @RequestParam(required = false) String[] types)
            throws DataServerException {

        CopySupportingAgentSettingType[] settingTypes = null;
        if (types != null) {
            settingTypes = new CopySupportingAgentSettingType[types.length];
            for (int i = 0; i < types.length; i++) {
                settingTypes[i] = CopySupportingAgentSettingType.valueOf(types[i]);
            }
        }

        return agentConfig.copySupportingAgentSetting(sid, oid, targetSid, targetOids, settingTypes);
    }

    /**
     * sid, oid and fileName are read from raw request parameters, so a missing or non-numeric sid
     * or oid throws NumberFormatException before the upload is processed. An IOException while
     * reading the file bytes is logged and answered with "FAIL".
     */
    @RequestMapping(value = "/upgrade/upload", method = RequestMethod.POST)
    public
    @ResponseBody
    String agentUpgradeUpload(@RequestParam("mng_file") MultipartFile file, HttpServletRequest request, HttpServletResponse response) throws DataServerException {
        boolean result = false;
        short sid = Short.parseShort(request.getParameter("sid"));
        String fileName = request.getParameter("fileName");
        int oid = Integer.parseInt(request.getParameter("oid"));

        try {
            result = agentService.setAgentUpgrade(sid, oid, fileName, file.getBytes());
        } catch (IOException e) {
            LogUtil.error(e);
        }

        return result ? "SUCCESS" : "FAIL";
    }

    @RequestMapping(value = "/upgrade/list", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> upgrade(@RequestParam short sid) throws DataServerException {
        return agentService.getAgentUpgradeList(sid);
    }

    @RequestMapping(value = "/log/list", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getLogList(@RequestParam short sid, @RequestParam int oid) throws DataServerException {
        return agentService.getAgentLogList(sid, oid);
    }

    /**
     * Streams one agent log file as an attachment. sid and oid come from raw parameters and parse
     * the same way as in the upgrade upload.
     */
    @RequestMapping(value = "/log/download", method = RequestMethod.POST)
    public void downloadAgentLog(HttpServletRequest request, HttpServletResponse response) throws IOException, DataServerException {
        String name = request.getParameter("fileName");
        short sid = Short.parseShort(request.getParameter("sid"));
        int oid = Integer.parseInt(request.getParameter("oid"));

        byte[] data = agentService.getAgentLogFile(sid, oid, name);

        ServletContext context = request.getSession().getServletContext();
        // get MIME type of the file
        response.setContentType(context.getMimeType(name));
        // force download
        String headerKey = "Content-Disposition";
        // The file name is escaped before it goes inside the quoted header value, so a quote,
        // backslash or control character in the name cannot end the header value early.
        String headerValue = String.format("attachment; filename=\"%s\"", quotedFileName(name));
        response.setHeader(headerKey, headerValue);

        // When the service returns no data, the headers are still sent with a zero content length
        // and an empty body.
        if (data != null) {
            InputStream inputStream = new ByteArrayInputStream(data);
            // set content attributes for the response
            response.setContentLength(data.length);
            // opens an output stream to write into the HTTP response
            OutputStream outStream = response.getOutputStream();
            // Copies in chunks of 1024 bytes from the in-memory array; the last chunk writes only
            // bytesRead bytes.
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
            // write bytes read from the input stream into the output stream
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            outStream.close();
        } else {
            response.setContentLength(0);
        }
    }

    /**
     * The arrays pair up by position, so a length mismatch returns false without calling the
     * service. For example, oids [5,6] with orders [1] gives false.
     */
    @RequestMapping(value = "/orders", method = RequestMethod.GET)
    public @ResponseBody
    boolean setInstanceOrders(
            @RequestParam short sid,
            @RequestParam(value = "oids[]") int[] oids,
            @RequestParam(value = "orders[]") short[] orders
    ) throws DataServerException {
        boolean res = true;
        if (oids.length == orders.length) {
            res = domainService.setInstanceOrders(sid, oids, orders);
        } else {
            res = false;
        }
        return res;
    }


    /**
     * Drops control characters below 0x20 and DEL, and puts a backslash before each quote and
     * backslash. For example a"b\c becomes a\"b\\c. A null name becomes the text "null" through
     * String.valueOf.
     */
    private static String quotedFileName(String name) {
        String value = String.valueOf(name);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == 0x7f) {
                continue;
            }
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Prefers the thread's context class loader and falls back to the system loader when there is
     * none. A null path reads the help.index listing; any other path is resolved under
     * resource/help/. A missing resource comes back as null.
     */
    private InputStream getAgentHelpPath(String path) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        if (path == null) {
            return classLoader.getResourceAsStream("help.index");
        } else {
            return classLoader.getResourceAsStream("resource/help/" + path);
        }
    }

    /**
     * Decodes the stream as UTF-8 and ends every line, the last one too, with "\n", whatever the
     * original line endings were. A null stream throws NullPointerException inside the try, which
     * is logged, and the method returns the text read so far, which is empty.
     */
    private String getFileText(InputStream is) {
        StringBuilder result = new StringBuilder();

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String s;
            while ((s = in.readLine()) != null) {
                result.append(s + "\n");
            }
            in.close();
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e);
        } catch (IOException e) {
            LogUtil.error(e);
        } catch (NullPointerException e) {
            LogUtil.error(e);
        }

        return result.toString();
    }

    /**
     * help.index lists one resource path per line. Only lines containing filter as a substring are
     * kept. The name is the last path segment with ".help" removed, so "x/y/batch_size.help" gives
     * "batch_size". Listed paths whose resource cannot be opened are skipped.
     */
    private List<Map<String, Object>> getAgentHelpAll(String filter) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        InputStream is = getAgentHelpPath(null);
        String list[] = getFileText(is).split("\n");

        for (int i = 0; i < list.length; i++) {
            String path = list[i];

            if (path.contains(filter)) {
                Map<String, Object> map = new HashMap<String, Object>();
                InputStream tmpIs = getAgentHelpPath(path);

                String tmps[] = path.split("/");
                String name = tmps[tmps.length - 1].replace(".help", "");

                if (tmpIs != null) {
                    map.put("name", name);
                    map.put("text", getFileText(tmpIs));
                    result.add(map);
                }
            }
        }

        return result;
    }

    /**
     * Returns an empty list when the user has no group or the group has no id. Otherwise it
     * reloads the group through GroupService, rather than using the copy in the session, and reads
     * the array stored under the sid's decimal string in the group's target JSON. For example,
     * target {"3":[10,11]} with sid 3 gives [10,11]. A sid missing from the target makes
     * getJSONArray throw JSONException.
     */
    private List<Integer> getAccessibleAgents(short sid, WebRequest request) throws JSONException {
        List<Integer> accessibleAgents = new ArrayList<Integer>();
        LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        Group group = loginUser.getGroup();

        if (group != null && group.getId() != null) {
            //GroupID를 통해 권한을 가져옴
            Group recentGroup = groupService.find(group.getId());
            JSONObject jsonObj = new JSONObject(recentGroup.getTarget());
            accessibleAgents = JSONUtil.toList(jsonObj.getJSONArray(String.valueOf(sid)));
        }

        return accessibleAgents;
    }
}
