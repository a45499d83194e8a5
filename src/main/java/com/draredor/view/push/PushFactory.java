/*
 * Pushes event-rule notifications and data server status changes to connected push users as JSON
 * messages with a key and a data field. Each public method is a @PushTarget job that receives an
 * AdapterWorker. Event polling asks DomainService for the connected servers, passes the per-server
 * keys kept in the static domainKeys to EventRuleService, and then filters the returned events per
 * user by group and push settings. Status polling compares DomainService.statusList against a
 * static snapshot and sends the full map only when it differs.
 */
package com.draredor.view.push;

import com.draredor.annotation.PushTarget;
import com.draredor.view.AdapterWorker;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.User;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.mng.EventRuleService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.WebApplicationContext;

public class PushFactory {
    private DomainService domainService;
    private EventRuleService eventRuleService;
    private GroupService groupService;
    /**
     * Maps each server sid to the key EventRuleService returned on the previous poll, which is
     * passed back on the next poll; it is static, so every instance shares it.
     */
    private static Map<Short, String> domainKeys = new HashMap<Short, String>();
    /**
     * Last status map that was stored; null until the first check.
     */
    private static Map<Short, Boolean> dsStatus = null;
    private Collection<PushUser> users = null;

    public PushFactory(WebApplicationContext context) {
        domainService = context.getBean(DomainService.class);
        eventRuleService = context.getBean(EventRuleService.class);
        groupService = context.getBean(GroupService.class);
        // Recipients for both push jobs, taken from PushWorker.users when the factory is created.
        users = PushWorker.users.values();
    }

    @PushTarget
    public void eventRuleNotifyAll(AdapterWorker adapterWorker) throws DataServerException {
        List<Map<String, Object>> eventList = getEventListAll();
        // When there are no events, no user is messaged and sendEventData is not called.
        if (eventList.size() > 0) {
            for (PushUser pUser : users) {
                JSONObject data = getEventNotifyList(eventList, pUser);
                if (data != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("key", "eventRuleNotifyAll");
                        result.put("data", data);
                        // Closed sockets are skipped. A JSON or IO failure for one user is logged
                        // and the loop moves on to the next user.
                        if (pUser.getSocket().isOpen()) {
                            pUser.getSocket().sendMessage(result.toString());
                        }
                    } catch (JSONException e) {
                        LogUtil.error(e);
                    } catch (IOException e) {
                        LogUtil.error(e);
                    }
                }
            }
            // The full, unfiltered list goes to the adapter after all users have been served.
            adapterWorker.sendEventData(eventList);
        }
    }

    private List<Map<String, Object>> getEventListAll() throws DataServerException {
        DataServer[] dsList = domainService.connectedList();
        // With no connected server all stored keys are cleared, so a server that reconnects later
        // is looked up with no key.
        if (dsList == null || dsList.length == 0) {
            domainKeys.clear();
            return new ArrayList<Map<String, Object>>();
        } else {
            // Only connected sids are carried forward, so keys of disconnected servers are
            // dropped; a sid seen for the first time gets null.
            Map<Short, String> newDomainKeys = new HashMap<Short, String>();
            for (int i = 0; i < dsList.length; i++) {
                short sid = dsList[i].getSid();
                newDomainKeys.put(sid, domainKeys.get(sid));
            }
            Map<String, Object> info = eventRuleService.eventPushNotifyListAll(newDomainKeys);
            List<Map<String, Object>> eventList = (List<Map<String, Object>>) info.get("list");
            // The keys the service returns replace the stored ones for the next poll.
            domainKeys = (Map<Short, String>) info.get("keys");
            return eventList;
        }
    }

    private JSONObject getEventNotifyList(List<Map<String, Object>> eventList, PushUser user) {
        JSONObject result = new JSONObject();
        if (eventList != null) {
            User u = user.getUser();
            // Null is returned when there is no user, when browser, desktop and sound push are all
            // off, when no event passes the group filter, or on a JSON error; the caller sends
            // nothing in those cases.
            if (u != null && (u.isBrowserPush() || u.isDesktopPush() || u.isSoundPush())) {
                try {
                    List<Map<String, Object>> list = eventGroupNotifyList(eventList, user);
                    if (list.size() > 0) {
                        result.put("list", list);
                        result.put("options", eventRuleService.getNotifyOptions());
                        result.put("browser", u.isBrowserPush());
                        result.put("desktop", u.isDesktopPush());
                        result.put("sound", u.isSoundPush());
                    } else {
                        return null;
                    }
                } catch (JSONException e) {
                    LogUtil.error(e);
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return result;
    }

    private List<Map<String, Object>> eventGroupNotifyList(List<Map<String, Object>> eventList, PushUser user) throws JSONException {
        List<Map<String, Object>> filters = new ArrayList<Map<String, Object>>();
        String groupId = user.getUser().getGroupId();
        Group group = groupService.find(groupId);
        // An empty group target gives an empty list. Otherwise an event is added once for each
        // accessible server whose sid equals the event's Short sid.
        if (!group.getTarget().equals("")) {
            DataServer[] dsList = domainService.accessibleList(group.getTarget());
            for (int i = 0; i < eventList.size(); i++) {
                Map<String, Object> notify = eventList.get(i);
                for (DataServer ds : dsList) {
                    if (ds.getSid() == ((Short) notify.get("sid"))) {
                        filters.add(notify);
                    }
                }
            }
        }
        return filters;
    }

    @PushTarget
    public void checkDataServerStatus(AdapterWorker adapterWorker) {
        Map<Short, Boolean> status = domainService.statusList();
        // evaluated once so that every user receives the same change
        boolean changed = isDsListChanged(status);
        for (PushUser pUser : users) {
            if (changed) {
                JSONObject result = new JSONObject();
                try {
                    result.put("key", "checkDataServerStatus");
                    result.put("data", status);
                    // The whole status map is sent, not only the entries that changed.
                    pUser.getSocket().sendMessage(result.toString());
                } catch (JSONException e) {
                    LogUtil.error(e);
                } catch (IOException e) {
                    LogUtil.error(e);
                }
            }
        }
    }

    private boolean isDsListChanged(Map<Short, Boolean> status) {
        // The first call only stores the snapshot, so the initial status is never pushed.
        if (dsStatus == null) {
            dsStatus = status;
            return false;
        } else {
            Iterator<Short> iter = dsStatus.keySet().iterator();
            boolean isChanged = false;
            // Map equality decides the result: any difference in keys or values counts as a
            // change, for example {1=true, 2=true} followed by {1=true, 2=false}.
            if (dsStatus.equals(status)) {
                while (iter.hasNext()) {
                    short sid = iter.next();
                    boolean check1 = dsStatus.get(sid);
                    boolean check2 = status.get(sid);
                    if (check1 != check2) {
                        isChanged = true;
                    }
                }
            } else {
                isChanged = true;
            }
            // The snapshot is replaced only on a change, so each difference is reported once.
            if (isChanged) {
                dsStatus = status;
            }
            return isChanged;
        }
    }
}
