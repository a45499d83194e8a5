/*
 * Serves the JSON endpoints for event rules, notification options and notices. Almost every
 * endpoint hands its request parameters to EventRuleService, and list endpoints wrap any returned
 * TABLE through ViewFormatHelper under a "list" key. The type list is built from the error-type
 * and event-level name tables alone, without the service. The notify list works out which events
 * the logged-in user sees: it derives the user's accessible domains from their group, filters
 * events by the per-level status flags in the stored options, and marks each as new or not against
 * the user's last alarm check time.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.User;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.UserService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.mng.EventRuleService;
import com.draredor.view.util.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.core.EventLevelDef;
import jennifer.def.ErrorTypeDef;
import jennifer.lang.TABLE;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/eventRule")
public class EventRuleController extends BaseController {

    @Autowired
    private EventRuleService eventRuleService;
    @Autowired
    private AgentService agentService;
    @Autowired
    private BusinessService businessService;
    @Autowired
    private DomainService domainService;
    @Autowired
    private UserService userService;
    @Autowired
    private GroupService groupService;

    @RequestMapping(value = "/error/list", params = {"format=json"}, method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> eventErrorList(final @RequestParam short sid, @RequestParam(defaultValue = "0") final String agent) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null table leaves the map empty, so the client gets an object with no "list" key
        // rather than an empty list.
        TABLE table = eventRuleService.errorList(sid); //Event Rule - Error Event
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatEventRuleErrorToList(table));
        }
        return map;
    }

    @RequestMapping(value = "/event/type/list", params = {"format=json"}, method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Map> eventTypeList(final @RequestParam short sid) {
        // Maps each error type code to its display name, read from ErrorTypeDef's name table.
        Map<Integer, String> map = new HashMap<Integer, String>();
        // 에러 이벤트 항목
        int[] list = ErrorTypeDef.names.keyArray();
        if (list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                map.put(list[i], ErrorTypeDef.names.getName(list[i]));
            }
        }
        // Maps each event level code to its display name from EventLevelDef in the same way, so
        // the client can label both kinds of code from one response.
        Map<Integer, String> mapLv = new HashMap<Integer, String>();
        // 이벤트 레벨 항목
        int[] listLv = EventLevelDef.names.keyArray();
        if (listLv.length > 0) {
            for (int i = 0; i < listLv.length; i++) {
                mapLv.put(listLv[i], EventLevelDef.names.getName(listLv[i]));
            }
        }

        Map<String, Map> result = new HashMap<String, Map>();
        result.put("type", map);
        result.put("level", mapLv);
        return result;
    }

    @RequestMapping(value = "/error/target/list", params = {"format=json"}, method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> eventErrorTargetList(final @RequestParam short sid, @RequestParam(defaultValue = "0") final String agent,
                                                    final @RequestParam(defaultValue = "0") short errorType) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        // errorType defaults to 0 when the request omits it, and is passed on unchanged.
        TABLE table = eventRuleService.errorTargetList(sid, errorType); //Event Rule - Error Event
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatEventRuleErrorTargetToList(table));
        }
        return map;
    }

    @RequestMapping("/error/save")
    @ResponseBody
    public void eventErrorSave(final @RequestParam short sid, final @RequestParam String json) throws DataServerException, JSONException {
        // The json string goes to the service as is; a JSONException or DataServerException from
        // it propagates to the caller, and the void return gives an empty body.
        eventRuleService.errorSave(sid, json);
    }

    @RequestMapping("/error/target/save")
    @ResponseBody
    public void eventErrorTargetSave(final @RequestParam short sid, final @RequestParam String json) throws DataServerException, JSONException {
        eventRuleService.errorTargetSave(sid, json);
    }

    @RequestMapping("/error/target/delete")
    @ResponseBody
    public void eventErrorTargetSave(final @RequestParam short sid, final @RequestParam short errorType, final @RequestParam(defaultValue = "0") int instanceOid) throws DataServerException {
        // instanceOid defaults to 0 when absent; what 0 selects is left to the service.
        eventRuleService.errorTargetDelete(sid, errorType, instanceOid);
    }

    @RequestMapping(value = "/metric/list", params = {"format=json"}, method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> eventMetricList(final @RequestParam short sid, final @RequestParam byte gtype) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        TABLE table = eventRuleService.metricList(sid, gtype);
        if (table != null) {
            // The same gtype that chose the rows is passed to the formatter, so rows are laid out
            // for that group type.
            map.put("list", new ViewFormatHelper().formatEventRuleMetricToList(table, gtype));
        }
        return map;
    }

    @RequestMapping("/metric/save")
    @ResponseBody
    public boolean eventMetricSave(final @RequestParam short sid, final @RequestParam String json) throws DataServerException, JSONException {
        // Returns the service's success flag directly as the response body.
        return eventRuleService.metricSave(sid, json);
    }

    @RequestMapping("/metric/delete")
    @ResponseBody
    public boolean eventMetricDelete(final @RequestParam short sid, final @RequestParam byte gtype, final @RequestParam short metricId, final @RequestParam byte eventLevel) throws DataServerException {
        return eventRuleService.metricDelete(sid, gtype, metricId, eventLevel);
    }

    @RequestMapping(value = "/metric/target/list", params = {"format=json"}, method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> eventMetricTargetList(final @RequestParam short sid, final @RequestParam byte gtype, final @RequestParam short metricId, final @RequestParam byte eventLevel) throws DataServerException {
        Map<String, Object> map = new HashMap<String, Object>();
        TABLE table = eventRuleService.metricTargetList(sid, gtype, metricId, eventLevel);
        if (table != null) {
            map.put("list", new ViewFormatHelper().formatEventRuleMetricTargetToList(table, gtype));
        }
        return map;
    }

    @RequestMapping("/metric/target/save")
    @ResponseBody
    public boolean eventMetricTargetSave(final @RequestParam short sid, final @RequestParam String json) throws DataServerException, JSONException {
        return eventRuleService.metricTargetSave(sid, json);
    }

    @RequestMapping("/metric/target/delete")
    @ResponseBody
    public boolean eventMetricTargetDelete(final @RequestParam short sid, final @RequestParam(defaultValue = "0") int oid, final @RequestParam byte gtype, final @RequestParam short metricId, final @RequestParam byte eventLevel) throws DataServerException {
        // The service takes oid last, after the rule keys, while the request lists it second; keep
        // this order if the signature changes.
        return eventRuleService.metricTargetDelete(sid, gtype, metricId, eventLevel, oid);
    }

    @RequestMapping(value = "/notifyAll", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> eventNotifyListAll(WebRequest request) throws JSONException {
        // Reads the logged-in user from the session; the stored User record is then loaded for its
        // group and last alarm check time.
        LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        User user = userService.find(loginUser.getId());
        Map<Short, String> domains = new HashMap<Short, String>();
        String groupId = user.getGroupId(); //그룹번호
        Group group = groupService.find(groupId);
        // A group with an empty target adds no domains, and the empty map is still passed to the
        // service.
        if(!group.getTarget().equals("")) {
            //인가된 도메인만 삽입
            DataServer[] tmpDsList = domainService.accessibleList(group.getTarget());
            if(tmpDsList != null) {
                for(int i = 0; i < tmpDsList.length; i++) {
                    // Only the keys matter: the map is used as a set of accessible server ids,
                    // with null values.
                    domains.put(tmpDsList[i].getSid(), null);
                }
            }
        }
        int alarmCount = 0;

        List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> filteredEvents = new ArrayList<Map<String, Object>>();
        Map<String, Object> options = eventRuleService.getNotifyOptions();
        // The options map must hold Boolean values under these keys, since unboxing a missing
        // value throws.
        boolean normalStatus = (Boolean)options.get("normalStatus");
        boolean warningStatus = (Boolean)options.get("warningStatus");
        boolean fatalStatus = (Boolean)options.get("fatalStatus");

        try {
            // If the data server call fails, the error is logged and events stays the empty list,
            // so the response has an empty list and alarmCount 0.
            events = eventRuleService.eventNotifyListAll(domains);
        } catch (DataServerException e) {
            LogUtil.warn(e);
        }

        for (int i = 0; i < events.size(); i++) {
            Map<String, Object> event = events.get(i);
            byte level = ((Byte)event.get("eventLevel")).byteValue();
            long time = ((Long)event.get("time")).longValue();
            long userTime = 0;
            // The user's last check time is a string; null, empty or unparsable text leaves
            // userTime at 0.
            String checkAlarmDt = user.getCheckAlarmDt();
            try {
                if (checkAlarmDt != null && !checkAlarmDt.equals("")) {
                    userTime = Long.parseLong(checkAlarmDt);
                }

            } catch (NumberFormatException e) {
                // malformed timestamp: treat every event as new
            }

            // Events whose level is switched off, or whose level is none of the three, are dropped
            // entirely and never counted.
            if ((level == EventLevelDef.NORMAL && normalStatus) || (level == EventLevelDef.WARNING && warningStatus) || (level == EventLevelDef.FATAL && fatalStatus)) {
                // Strictly later counts as new: with checkAlarmDt "1000", an event at 1500 is new
                // and raises alarmCount, while one at exactly 1000 is marked not new.
                if (time > userTime) {
                    alarmCount++;
                    // The flag is written into the event map the service returned, which is then
                    // placed in the response.
                    event.put("isNew", true);
                }
                else {
                    event.put("isNew", false);
                }
                filteredEvents.add(event);
            }
        }

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("list", filteredEvents);
        result.put("alarmCount", alarmCount);
        // The options are read again so the client receives them alongside the filtered list.
        result.put("options", eventRuleService.getNotifyOptions());
        return result;
    }

    @RequestMapping(value = "/noticeAll", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> noticeListAll() {
        return eventRuleService.getActiveNoticeList();
    }

    @RequestMapping("/notify/options/save")
    @ResponseBody
    public void eventNotifySaveOptions(final @RequestParam boolean normalStatus, final @RequestParam boolean warningStatus, final @RequestParam boolean fatalStatus, final @RequestParam int normalTimeout, final @RequestParam int warningTimeout, final @RequestParam int fatalTimeout, final @RequestParam int maxCount, final @RequestParam int maxAge, final @RequestParam(required = false, defaultValue = "false") boolean isSystemPush, final @RequestParam int normalSound, final @RequestParam int warningSound, final @RequestParam int fatalSound) {
        // Options are read first so the stored isPush value is written back unchanged; this form
        // never changes the push flag.
        Map<String, Object> opts = eventRuleService.getNotifyOptions();
        eventRuleService.saveNotifyOptions(normalStatus, warningStatus, fatalStatus, normalTimeout, warningTimeout, fatalTimeout, maxCount, maxAge, (Boolean)opts.get("isPush"), isSystemPush, normalSound, warningSound, fatalSound);
    }

    @RequestMapping(value = "/notify/options/get", params = {"format=json"}, method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> eventNotifyGetOptions() {
        return eventRuleService.getNotifyOptions();
    }

    @RequestMapping("/notify/push")
    @ResponseBody
    public void eventNotifyPushStatus(final @RequestParam boolean isPush) {
        Map<String, Object> opts = eventRuleService.getNotifyOptions();
        // Only isPush changes; every other option is read from the store and written back, so each
        // key must hold a non-null value of the cast type.
        eventRuleService.saveNotifyOptions((Boolean)opts.get("normalStatus"), (Boolean)opts.get("warningStatus"), (Boolean)opts.get("fatalStatus"), (Integer)opts.get("normalTimeout"), (Integer)opts.get("warningTimeout"), (Integer)opts.get("fatalTimeout"), (Integer)opts.get("maxCount"), (Integer)opts.get("maxAge"), isPush, (Boolean)opts.get("isSystemPush"), (Integer)opts.get("normalSound"), (Integer)opts.get("warningSound"), (Integer)opts.get("fatalSound"));
    }

    @RequestMapping("/notify/notice/add")
    @ResponseBody
    public void eventNotifyNoticeAdd(final @RequestParam long startTime, final @RequestParam long endTime, final @RequestParam boolean enable, final @RequestParam String subject) {
        // Adds a notice with its start and end times and its enabled flag; the service assigns the
        // key.
        eventRuleService.addNotice(startTime, endTime, enable, subject);
    }

    @RequestMapping("/notify/notice/update")
    @ResponseBody
    public void eventNotifyNoticeUpdate(final @RequestParam long key, final @RequestParam long startTime, final @RequestParam long endTime, final @RequestParam boolean enable, final @RequestParam String subject) {
        // The key picks the notice to overwrite with the new times, flag and subject.
        eventRuleService.updateNotice(key, startTime, endTime, enable, subject);
    }

    @RequestMapping("/notify/notice/remove")
    @ResponseBody
    public void eventNotifyNoticeRemove(final @RequestParam long key) {
        eventRuleService.removeNotice(key);
    }

    @RequestMapping(value = "/notify/notice/list", params = {"format=json"}, method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> eventNotifyNoticeList() {
        // Returns every notice, while /noticeAll returns only what the service counts as active.
        return eventRuleService.getNoticeList();
    }

}
