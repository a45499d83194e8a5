/*
 * Sends transaction (X-View) and event data to loaded adapter objects, and event mails over SMTP.
 * A single instance is built by create from the Spring context. It looks up the services, loads
 * plugin and adapter jars through AdapterLoader, and keeps two adapter sets for each data kind:
 * old ones created from configured class names, and ones taken from ExtensionLoader. sendXViewData
 * and sendEventData convert raw records into model objects and count them in AdapterMonitor. They
 * then hand the same array to two daemon AdapterThreads, one for the old adapters and one for the
 * extension adapters filtered through ExtensionService. sendEventData also mails events to the
 * common receivers and to each user with email push enabled.
 */
package com.draredor.view;

import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.adapter.JenniferAdapter;
import com.draredor.view.adapter.JenniferModel;
import com.draredor.view.adapter.model.JenniferEvent;
import com.draredor.view.adapter.model.JenniferInstanceInfo;
import com.draredor.view.adapter.model.JenniferTransaction;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.User;
import com.draredor.view.extension.def.AdapterTypeDef;
import com.draredor.view.extension.def.ExtensionTypeDef;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.selfmonitor.AdapterMonitor;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.ExtensionService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.ServerInfoService;
import com.draredor.view.service.UserService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.smtp.SMTPAdapter;
import com.draredor.view.smtp.model.SMTPModel;
import com.draredor.view.smtp.tpl.EventTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.def.ErrorTypeDef;
import jennifer.def.LanguageTypeDef;
import jennifer.util.IpUtil;

import org.json.JSONException;
import org.springframework.web.context.WebApplicationContext;

public class AdapterWorker {

    private AgentService agentService;
    private DomainService domainService;
    private UserService userService;
    private ServerInfoService serverInfoService;
    private GroupService groupService;
    private ExtensionService extensionService;

    /**
     * Adapters created from configured class names through AdapterLoader.loadClasses; they receive
     * data unfiltered.
     */
    private List<JenniferAdapter> oldEventAdapters = new ArrayList<JenniferAdapter>();
    private List<JenniferAdapter> oldXviewAdapters = new ArrayList<JenniferAdapter>();
    /**
     * Adapters taken from ExtensionLoader; each send reaches only those whose class name is
     * registered in ExtensionService.
     */
    private List<JenniferAdapter> eventAdapters = new ArrayList<JenniferAdapter>();
    private List<JenniferAdapter> xviewAdapters = new ArrayList<JenniferAdapter>();

    /**
     * Written only inside create's lock; get reads it without locking and returns null until
     * create has run.
     */
    private static AdapterWorker instance;

    /**
     * The first call builds the worker; later calls return that same instance and ignore the
     * context they pass.
     */
    public static AdapterWorker create(WebApplicationContext context) {
        synchronized (AdapterWorker.class) {
            if (instance == null)
                instance = new AdapterWorker(context);

            return instance;
        }
    }

    public static AdapterWorker get() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    private AdapterWorker(WebApplicationContext context) {
        this.agentService = context.getBean(AgentService.class);
        this.domainService = context.getBean(DomainService.class);
        this.userService = context.getBean(UserService.class);
        this.groupService = context.getBean(GroupService.class);
        this.serverInfoService = context.getBean(ServerInfoService.class);
        this.extensionService = context.getBean(ExtensionService.class);

        if (ConfigValue.plugin_class_path != null) {
            AdapterLoader.loadPlugins(ConfigValue.plugin_class_path);
        }

        if (ConfigValue.job_class_path != null) {
            AdapterLoader.loadAdapters(ConfigValue.job_class_path);
        }

        if (ConfigValue.adapter_class_path != null) {
            AdapterLoader.loadAdapters(ConfigValue.adapter_class_path);
        }

        if (AdapterLoader.isJarLoad && ConfigValue.adapter_xview_class_name != null) {
            // Names are split on commas only; loadClasses trims each one, so "a.A, b.B" yields a.A
            // and b.B.
            String[] classList = ConfigValue.adapter_xview_class_name.split(",");
            // The list is not null here because isJarLoad was checked first; objects that are not
            // JenniferAdapter are dropped.
            List<Object> list = AdapterLoader.loadClasses(classList, "X-View");

            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i) instanceof JenniferAdapter)
                    oldXviewAdapters.add((JenniferAdapter) list.get(i));
            }
        }

        if (AdapterLoader.isJarLoad && ConfigValue.adapter_event_class_name != null) {
            String[] classList = ConfigValue.adapter_event_class_name.split(",");
            List<Object> list = AdapterLoader.loadClasses(classList, "EVENT");

            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i) instanceof JenniferAdapter)
                    oldEventAdapters.add((JenniferAdapter) list.get(i));
            }
        }

        // Extension adapters are collected whether or not any jar was loaded.
        eventAdapters.addAll(ExtensionLoader.getAdapters(AdapterTypeDef.EVENT));
        xviewAdapters.addAll(ExtensionLoader.getAdapters(AdapterTypeDef.TRANSACTION));
    }

    public void sendXViewData(short sid, long stime, ArrayList<TransactionViewData> records) {
        // adapter가 하나도 없으면 adapter worker 가치가 없다.
        if (getXviewAdaptersSize() > 0) {
            // Only batches whose stime is within the last 10 seconds are forwarded; for example,
            // at now = 100000, a stime of 89000 is below 90000 and is dropped.
            long time = System.currentTimeMillis() - 10 * 1000L;
            if (stime >= time) {
                JenniferTransaction[] pointList = new JenniferTransaction[records.size()];
                String domainName = domainService.get(sid).getShortName();
                Map<Integer, Map<String, Object>> sessionMap = null;

                try {
                    // If the session lookup fails, the error is logged and every record gets
                    // instance id 0 and an empty instance name.
                    sessionMap = agentService.getSessionMapByOid(sid, (short) 1);
                } catch (DataServerException e) {
                    LogUtil.error(e);
                }

                for (int i = 0; i < records.size(); ++i) {
                    JenniferTransaction point = new JenniferTransaction();

                    TransactionViewData r = records.get(i);
                    // The session map is keyed by the record's instance oid; a missing entry gives
                    // the same 0 and empty-name defaults.
                    Map<String, Object> agent = (sessionMap != null) ? sessionMap.get(r.instanceOid) : null;

                    short agentId = (agent != null) ? (Short) (agent.get("instId")) : 0;
                    String agentName = (agent != null) ? (String) (agent.get("shortName")) : "";

                    point.setDomainId(sid);
                    point.setDomainName(domainName);
                    point.setInstanceId(agentId);
                    point.setInstanceName(agentName);
                    point.setTxid(r.id);
                    // A record without a guid gets an empty string rather than null.
                    point.setGuid((r.guidOrNull != null) ? new String(r.guidOrNull) : "");
                    point.setClientIp(IpUtil.toString(r.ipAddressOrNull));
                    point.setClientId(r.wmonidOrZero);
                    point.setUserId(r.userIdOrNull);
                    point.setNetworkTime(r.networkTimeOrZero);
                    point.setFrontendTime(r.frontEndElapsedTimeOrZero);
                    // Start time is derived from the end time minus the elapsed time; for example,
                    // 5000 - 1200 gives 3800.
                    point.setStartTime(r.agentEndTime - r.elapsedTime);
                    point.setEndTime(r.agentEndTime);
                    point.setCollectTime(r.collectTime);
                    point.setResponseTime(r.elapsedTime);
                    point.setCpuTime(r.cpuTime);
                    point.setSqlTime(r.sqlTime);
                    point.setFetchTime(r.fetchTime);
                    point.setExternalcallTime(r.externalCallTime);
                    point.setErrorType(ErrorTypeDef.names.getName(r.mostImportantErrorTypeOrZero));
                    point.setApplicationName(r.applicationName);

                    pointList[i] = point;
                }

                // count xview data
                AdapterMonitor.sendedXViewCount.addAndGet(pointList.length);

                // send xview data
                AdapterThread oldThread = new AdapterThread(oldXviewAdapters, pointList);
                // Both threads share the same pointList array. Filtering runs here in the calling
                // thread, and the method returns without waiting for either thread.
                AdapterThread thread = new AdapterThread(getFilteredAdapters(xviewAdapters), pointList);
                oldThread.start();
                thread.start();
            }
        }
    }

    /**
     * The event models are built only when adapters exist; the mail path below reuses them or
     * builds them itself.
     */
    public void sendEventData(List<Map<String, Object>> events) {
        List<JenniferEvent> eventList = null;

        if (getEventAdaptersSize() > 0) {
            eventList = createEventModelData(events);

            if (eventList.size() > 0) {
                // count event data
                AdapterMonitor.sendedEventCount.addAndGet(eventList.size());

                // send event data
                JenniferModel[] models = eventList.toArray(new JenniferEvent[eventList.size()]);
                AdapterThread oldThread = new AdapterThread(oldEventAdapters, models);
                // As with X-View data, both threads share one models array and run without being
                // joined.
                AdapterThread thread = new AdapterThread(getFilteredAdapters(eventAdapters), models);
                oldThread.start();
                thread.start();
            }
        }

        // SMTP settings are read again on every call; a null model means no SMTP entry exists for
        // the configured key, and no mail is sent.
        SMTPModel commonSmtpModel = createCommonSmtpModel();
        if (commonSmtpModel != null) {
            // send smtp mail data
            if (eventList == null)
                eventList = createEventModelData(events);

            if (eventList.size() > 0) {
                // The common mail must go first, because sendEventMailDataForUsers overwrites the
                // shared model's receiver list with each user's address.
                sendEventMailDataForCommonUsers(commonSmtpModel, eventList);
                sendEventMailDataForUsers(commonSmtpModel, eventList);
            }
        }
    }

    public int getEventAdaptersSize() {
        return oldEventAdapters.size() + eventAdapters.size();
    }

    public int getXviewAdaptersSize() {
        return oldXviewAdapters.size() + xviewAdapters.size();
    }

    @SuppressWarnings("unchecked")
    private List<JenniferEvent> createEventModelData(List<Map<String, Object>> events) {
        List<JenniferEvent> eventList = new ArrayList<JenniferEvent>();

        // cache data to improve performance, object fetch
        Map<Short, List<Map<String, Object>>> instanceListMap = new HashMap<Short, List<Map<String, Object>>>();
        Map<String, JenniferInstanceInfo> instanceMap = new HashMap<String, JenniferInstanceInfo>();

        for (int i = 0; i < events.size(); ++i) {
            JenniferEvent event = new JenniferEvent();
            Map<String, Object> map = events.get(i);

            short sid = (Short) map.get("sid");
            int oid = (Integer) map.get("oid");
            JenniferInstanceInfo instanceInfo = null;

            // get JenniferInstanceInfo
            if (instanceMap.containsKey(sid + ":" + oid)) {
                instanceInfo = instanceMap.get(sid + ":" + oid);
            } else {
                try {
                    List<Map<String, Object>> instanceList = null;

                    if (!instanceListMap.containsKey(sid)) {
                        // Each sid's agent list is fetched from the data server at most once per
                        // call; a DataServerException is logged and leaves instanceInfo null.
                        instanceList = new ViewFormatHelper().formatAgentToList(agentService.getAllList(sid), (short) 1);
                        instanceListMap.put(sid, instanceList);
                    } else {
                        instanceList = instanceListMap.get(sid);
                    }

                    for (int j = 0; j < instanceList.size(); ++j) {
                        Map<String, Object> instance = instanceList.get(j);

                        if (oid == (Integer) instance.get("oid")) {
                            instanceInfo = new JenniferInstanceInfo();
                            instanceInfo.setInstanceId((Short) instance.get("instId"));
                            instanceInfo.setDescription((String) instance.get("longName"));
                            instanceInfo.setPlatform(LanguageTypeDef.names.getName((Byte) instance.get("languageType")));
                            instanceInfo.setIpAddress((String) instance.get("ip"));
                            instanceInfo.setVersion((String) instance.get("connectedVersion"));
                            instanceInfo.setHostName((String) instance.get("hostName"));
                            instanceInfo.setConfigFilePath((String) instance.get("confFilePath"));

                            instanceMap.put(sid + ":" + oid, instanceInfo);
                            break;
                        }
                    }
                } catch (DataServerException e) {
                    LogUtil.error(e);
                }
            }

            // set JenniferEvent
            event.setDomainId(sid);
            // Without instance info the instance id falls back to 0.
            event.setInstanceId((instanceInfo != null) ? instanceInfo.getInstanceId() : 0);
            event.setDomainName((String) map.get("domainName"));
            event.setInstanceName((String) map.get("name"));
            event.setErrorType((String) map.get("errorTypeName"));
            event.setMetricsName((String) map.get("mxidName"));
            event.setEventLevel((String) map.get("eventLevelName"));
            event.setMessage((String) map.get("message"));
            event.setValue((Double) map.get("value"));
            event.setOtype((String) map.get("otypeName"));
            event.setDetailMessage((String) map.get("detailMessage"));
            event.setServiceName((String) map.get("serviceName"));
            // The transaction id arrives as a string; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            event.setTxId(Long.parseLong((String) map.get("relevantTxId")));
            event.setTime((Long) map.get("time"));
            event.setCustomMessage((String) map.get("customMessage"));
            event.setInstanceInfo(instanceInfo);

            if ((Boolean) map.get("sendAlert")) {
                if ((Boolean) map.get("sendExternalNotification")) {
                    eventList.add(event);
                }
            }
        }

        return eventList;
    }

    /**
     * The event mail settings supply the sender, the receivers and smtpKey; smtpKey selects the
     * SMTP server entry that holds host, port, credentials and flags.
     */
    private SMTPModel createCommonSmtpModel() {
        SMTPModel model = null;
        Map<String, Object> eventMailInfo = serverInfoService.getEventEmailInfo();

        long smtpKey = (Long) eventMailInfo.get("smtpKey");
        Map<String, Object> smtpInfo = serverInfoService.getSmtpInfo(smtpKey);
        if (smtpInfo != null) {
            model = new SMTPModel();
            model.setHost((String) smtpInfo.get("host"));
            model.setPort((Integer) smtpInfo.get("port"));
            model.setId((String) smtpInfo.get("id"));
            model.setPassword((String) smtpInfo.get("password"));
            model.setSsl((Boolean) smtpInfo.get("ssl"));
            model.setDebug((Boolean) smtpInfo.get("debug"));
            model.setSender((String) eventMailInfo.get("sender"));
            model.setReceiver((String[]) eventMailInfo.get("receivers"));
        }

        return model;
    }

    private void sendEventMailDataForCommonUsers(SMTPModel model, List<JenniferEvent> events) {
        // Mail is sent only if every common receiver address passes validEmailAddresses.
        if (validEmailAddresses(model)) {
            EventTemplate tpl = new EventTemplate(events.toArray(new JenniferModel[events.size()]));
            SMTPAdapter.send(model, "JENNIFER5 AUTO Mailing (Event Count: " + events.size() + ")", tpl.toHTML());
        }
    }

    /**
     * For each user with email push enabled, the shared model is readdressed to that user alone,
     * and only events are sent whose domain id matches the sid of a data server the user's group
     * can access.
     */
    private void sendEventMailDataForUsers(SMTPModel model, List<JenniferEvent> events) {
        List<User> users = userService.list();

        for (User user : users) {
            String email = user.getEmail();

            if (user.isEmailPush()) {
                model.setReceiver(new String[] { email });

                // get group
                String groupId = user.getGroupId();
                Group group = groupService.find(groupId);

                // send email items
                List<JenniferEvent> filteredEvents = new ArrayList<JenniferEvent>();

                // A group with an empty target receives no mail.
                if (!(group.getTarget().equals(""))) {
                    try {
                        // A JSONException thrown here leaves filteredEvents empty, so that user
                        // gets no mail.
                        DataServer[] dsList = domainService.accessibleList(group.getTarget());

                        for (int i = 0; i < events.size(); ++i) {
                            JenniferEvent event = events.get(i);

                            for (DataServer ds : dsList) {
                                if (ds.getSid() == event.getDomainId()) {
                                    filteredEvents.add(event);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.error(e);
                    }

                    if (filteredEvents.size() > 0 && validEmailAddresses(model)) {
                        EventTemplate tpl = new EventTemplate(filteredEvents.toArray(new JenniferModel[filteredEvents.size()]));

                        SMTPAdapter.send(model, "JENNIFER5 AUTO Mailing (Event Count: " + filteredEvents.size() + ")", tpl.toHTML());
                    }
                }
            }
        }
    }

    /**
     * Returns false for an empty list or for any entry that is null or lacks '@'; for example,
     * {"a@b", "x"} is rejected as a whole.
     */
    private boolean validEmailAddresses(SMTPModel model) {
        String[] emails = model.getReceiver();

        if (emails.length == 0)
            return false;

        for (int i = 0; i < emails.length; ++i) {
            if (emails[i] == null || (emails[i].indexOf("@") == -1)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps adapters whose class name is registered as an ADAPTER extension; the check runs on
     * each send, so registry changes apply to the next batch.
     */
    private List<JenniferAdapter> getFilteredAdapters(List<JenniferAdapter> adapters) {
        List<JenniferAdapter> filteredAdapters = new ArrayList<JenniferAdapter>();

        for (int i = 0; i < adapters.size(); ++i) {
            JenniferAdapter adapter = adapters.get(i);
            if (extensionService.existExtensionInfo(ExtensionTypeDef.ADAPTER, adapter.getClass().getName())) {
                filteredAdapters.add(adapter);
            }
        }

        return filteredAdapters;
    }

    /**
     * Calls each adapter in list order on one daemon thread, so it does not keep the JVM alive. An
     * exception thrown by one adapter ends the thread, and the adapters after it are skipped.
     */
    class AdapterThread extends Thread {
        private List<JenniferAdapter> adapters;
        private JenniferModel[] models;

        public AdapterThread(List<JenniferAdapter> adapters, JenniferModel[] models) {
            super("AdapterWorker - " + System.currentTimeMillis());
            this.adapters = adapters;
            this.models = models;
            this.setDaemon(true);
        }

        @Override
        public void run() {
            for (JenniferAdapter adapter : adapters) {
                adapter.on(models);
            }
        }
    }
}
