/*
 * Answers a websocket client's chart and status requests. onMessageProcess parses each JSON
 * command and rewrites any string ids in oid into a per-domain map. It then dispatches on ptype,
 * and on pkey for MISC, to one request method. Each request method submits a ChartCallable to the
 * shared chart-data executor and blocks on its Future, so the message thread waits for the reply
 * to be built and sent. Inside the task, getDomains and getOids turn sid and oid into domain and
 * instance arrays, the services are queried, and the reply is sent under the request's key.
 * Failures come back as numeric error messages for that key.
 */
package com.draredor.view.websocket;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draredor.data.db.StoreKey;
import com.draredor.data.viewdata.ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.data.viewdata.ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.AliveEventCountByLevelViewData;
import com.draredor.data.viewdata.CountAsElapsedTimeOrRunningTimeSecondSectionViewData;
import com.draredor.data.viewdata.CpuUsageViewData;
import com.draredor.data.viewdata.EventViewData;
import com.draredor.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.draredor.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.draredor.data.viewdata.OTypeOidPairViewData;
import com.draredor.data.viewdata.ServiceRateBySeconds;
import com.draredor.data.viewdata.ServiceRateBySecondsByInstanceAndDomainSummary;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.peak.PeakDateCalculator;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.concurrent.ChartCallable;
import com.draredor.view.concurrent.ConfiguredExecutors;
import com.draredor.view.constant.ViewserverDefinedMxDef;
import com.draredor.view.core.nio.DataServerCallFailException;
import com.draredor.view.core.nio.DataServerDownException;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.helper.ActiveServiceHelper;
import com.draredor.view.service.DBConnectionPoolService;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.ViewDataResponseFuture;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.perf.ActiveServiceCountService;
import com.draredor.view.service.perf.ActiveServiceService;
import com.draredor.view.service.perf.ActiveSqlCountService;
import com.draredor.view.service.perf.DBSearchService;
import com.draredor.view.service.perf.EventService;
import com.draredor.view.service.perf.GcTimeDetailService;
import com.draredor.view.service.perf.HeapDetailService;
import com.draredor.view.service.perf.RealtimeDataService;
import com.draredor.view.service.perf.ServiceRateService;
import com.draredor.view.service.perf.StandardDataService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.CalendarIgnoreDaylightSavingTime;
import com.draredor.view.util.ID;
import com.draredor.view.util.JSONUtil;
import com.draredor.view.util.MetricsDataConvertor;
import com.draredor.view.util.PTypeDef;
import com.draredor.view.util.StringUtils;
import com.draredor.view.wrapper.CPUPercentDataWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletContext;

import jennifer.core.OTypeDef;
import jennifer.core.SystemOidFactory;
import jennifer.core.TextTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.DOUBLES;
import jennifer.lang.INTS;
import jennifer.lang.NUMBERA;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.TableHelper;
import jennifer.lang.record.RealtimeMetricsRecord;
import jennifer.util.Cast;
import jennifer.util.DateConvertor;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Keeps the connection's LoginUser, whose group limits what domainIncludeAgent reports, and a
 * per-instance state list used by getSysCpus. Every request method goes through the same
 * submit-then-wait pattern.
 */
@EnableAsync
public class RealtimeHandler extends AbstractWebsocketHandler {

    /**
     * Every service below is resolved once in the constructor and reused by every request this
     * handler serves; activeService also supplies the response-time range thresholds read by
     * several methods.
     */
    private final RealtimeDataService realtimeDataService;
    private final HeapDetailService heapDetailService;
    private final StandardDataService standardDataService;
    private final DBSearchService dbSearchService;
    private final ActiveServiceService activeService;
    private final AgentService agentService;
    private final BusinessService businessService;
    private final DomainService domainService;
    private final EventService eventService;
    private final TextDataService textDataService;
    private final GroupService groupService;
    private final DBConnectionPoolService dbConnectionPoolService;
    private final GcTimeDetailService gcTimeDetailService;
    private final ActiveServiceCountService activeServiceCountService;
    private final ActiveSqlCountService activeSqlCountService;
    private final ServiceRateService serviceRateService;

    /**
     * Metric ids whose first line fetch has already run for this handler. getSysCpus adds sys_cpus
     * after its first successful realtimeFromTo, so later calls send the compact record instead.
     * Entries are only added, from inside executor tasks, and never removed.
     */
    private final ArrayList<Short> state = new ArrayList<>();

    /**
     * Resolves each service bean by type from the inherited webApplicationContext, so request
     * methods never look beans up per message.
     */
    public RealtimeHandler(ServletContext context, LoginUser user) {
        super(context, user);
        standardDataService = webApplicationContext.getBean(StandardDataService.class);
        activeService = webApplicationContext.getBean(ActiveServiceService.class);
        dbSearchService = webApplicationContext.getBean(DBSearchService.class);
        activeServiceCountService = webApplicationContext.getBean(ActiveServiceCountService.class);
        activeSqlCountService = webApplicationContext.getBean(ActiveSqlCountService.class);
        serviceRateService = webApplicationContext.getBean(ServiceRateService.class);
        realtimeDataService = webApplicationContext.getBean(RealtimeDataService.class);
        agentService = webApplicationContext.getBean(AgentService.class);
        businessService = webApplicationContext.getBean(BusinessService.class);
        domainService = webApplicationContext.getBean(DomainService.class);
        eventService = webApplicationContext.getBean(EventService.class);
        textDataService = webApplicationContext.getBean(TextDataService.class);
        groupService = webApplicationContext.getBean(GroupService.class);
        dbConnectionPoolService = webApplicationContext.getBean(DBConnectionPoolService.class);
        heapDetailService = webApplicationContext.getBean(HeapDetailService.class);
        gcTimeDetailService = webApplicationContext.getBean(GcTimeDetailService.class);
    }

    /**
     * Nothing is prepared when the socket opens; all dependencies are already set by the
     * constructor.
     */
    @Override
    protected void onOpenProcess() {
    }

    /**
     * Nothing is released on close; futures still running finish and send through
     * connectionWithDataCheck on their own.
     */
    @Override
    protected void onCloseProcess(String closeMessage) {
    }

    /**
     * 클라이언트로 부터 액션요청
     */
    @Override
    public void onMessageProcess(String message) {
        // Empty messages and the literal text undefined are ignored and get no reply at all, not
        // even an error code.
        if (!StringUtils.isEmpty(message) && !"undefined".equals(message)) {
            // ptype stays 0 when the command has none, and the switch then runs only a case whose
            // constant equals 0.
            short ptype = 0;
            short mxid = 0;
            // key starts as the empty string so every catch below can still build an error reply
            // when parsing fails before key is read.
            String key = "";
            try {
                JSONObject cmd = new JSONObject(message);
                key = new Cast(cmd.get("key")).cString();
                if (cmd.has("ptype")) {
                    // ptype arrives as a string; a non-numeric value raises NumberFormatException,
                    // which the RuntimeException handler turns into code 102.
                    ptype = Short.parseShort(cmd.getString("ptype"));
                }
                // Must run before dispatch: every method that reads oid does so through
                // getInstanceArray, which accepts both the original array and the per-domain
                // object built by this call.
                convertIdsToSidAndOid(cmd);
                switch (ptype) {
                    case PTypeDef.REALTIME_LAST_SINGLE:
                        realtimeLastSingleExec(cmd);
                        break;

                    case PTypeDef.REALTIME_LINE_SINGLE:
                        realtimeFromTo(cmd);
                        break;

                    case PTypeDef.STANDARD_5MIN_SINGLE:
                        standard5MinSingle(cmd);
                        break;

                    case PTypeDef.STANDARD_HOUR_SINGLE:
                        standardHourSingle(cmd);
                        break;

                    // Secondary dispatch on pkey; a missing or unrecognised pkey falls through
                    // every branch and sends nothing.
                    case PTypeDef.MISC:
                        String pkey = cmd.has("pkey") ? ((String) cmd.get("pkey")) : "";
                        if ("agent_list".equals(pkey)) {
                            agentList(cmd);
                        } else if ("domain_list".equals(pkey)) {
                            domainIncludeAgent(cmd);
                        } else if ("domain_agent_list".equals(pkey)) {
                            domainIncludeAgent(cmd);
                        } else if ("sys_cpu_detail".equals(pkey)) {
                            getSysCpuDetails(cmd);
                        } else if ("sys_cpu_core_detail".equals(pkey)) {
                            getSysCpuCoreDetails(cmd);
                        } else if ("sys_cpu".equals(pkey)) {
                            getSysCpus(cmd);
                        } else if ("sys_cpu_by_section".equals(pkey)) {
                            getSysCPUBySection(cmd);
                        } else if ("base_line".equals(pkey)) {
                            sendBaseLine(cmd);
                        } else if ("recent_heap_detail_usage".equals(pkey)) {
                            getRecentHeapDetailUsage(cmd);
                        } else if ("recent_gc_time_detail".equals(pkey)) {
                            getGcTimeDetail(cmd);
                        } else if ("active_service_count_by_runningmode".equals(pkey)) {
                            getActiveServiceCountByRunningModeV2(cmd);
                        } else if ("realtime_rate_by_section".equals(pkey)) {
                            getRealtimeRateBySection(cmd);
                        } else if ("db_connection".equals(pkey)) {
                            getDBConection(cmd);
                        } else if ("db_connection_detail".equals(pkey)) {
                            getDBConectionDetail(cmd);
                        } else if ("rt_event".equals(pkey)) {
                            getEventRt(cmd);
                        } else if ("event_count_and_list".equals(pkey)) {
                            sendEventCountNRecentList(cmd);
                        } else if ("active_servie_group_list".equals(pkey)) {
                            bizGrouplist(cmd);
                        } else if ("score_board_v2".equals(pkey)) {
                            scoreBoardV2(cmd);
                        } else if ("section_resp_time".equals(pkey)) {
                            respTime(cmd);
                        }
                        break;

                    case PTypeDef.STANDARD_HOUR_YESTERDAY_TODAY:
                        standardHourYesterdayNToday(cmd);
                        break;
                }

            } catch (IOException ioe) {
            } catch (DataServerCallFailException dsce) {
                // Each failure path logs and then sends MetricsDataConvertor's error message for
                // the request key. The codes are 100 for a failed call, 101 for a down server or
                // any other DataServerException, 102 for runtime errors and other throwables, and
                // 103 for JSON errors. A failure while sending that reply is swallowed, so this
                // method never throws.
                LogUtil.warn("DataServerCallFailException domainId=" + dsce.getDomainId() + " " + dsce.getCommandRequestDescription());
                LogUtil.warn(dsce);
                try {
                    // 100, callerror
                    String errorMessage = MetricsDataConvertor.getErrorMessage(key, (short) 100);
                    connectionWithDataCheck.sendMessage(errorMessage);
                } catch (IOException e) {
                }
            } catch (DataServerDownException dsde) {
                LogUtil.warn("DataServerDownException domainId=" + dsde.getDomainId());
                LogUtil.warn(dsde);
                try {
                    // 101, server down
                    String errorMessage = MetricsDataConvertor.getErrorMessage(key, (short) 101);
                    connectionWithDataCheck.sendMessage(errorMessage);
                } catch (IOException e) {
                }
            } catch (DataServerException dse) {
                LogUtil.warn("DataServerException domainId=" + dse.getDomainId());
                LogUtil.warn(dse);
                try {
                    // 101, server down
                    String errorMessage = MetricsDataConvertor.getErrorMessage(key, (short) 101);
                    connectionWithDataCheck.sendMessage(errorMessage);
                } catch (IOException e) {
                }
            } catch (RuntimeException re) {
                // Causes that checkAfterThrowSpecificException wraps in a RuntimeException also
                // land here, so any unexpected failure inside an executor task reaches the client
                // as code 102.
                LogUtil.warn(re);
                try {
                    // 102, unknown
                    String errorMessage = MetricsDataConvertor.getErrorMessage(key, (short) 102);
                    connectionWithDataCheck.sendMessage(errorMessage);
                } catch (IOException e) {
                }
            } catch (JSONException joe) {
                // Raised by malformed message text or by a missing required field such as key,
                // mxid or configureCellArray.
                LogUtil.warn(joe);
                try {
                    // 103, jsonerror
                    String errorMessage = MetricsDataConvertor.getErrorMessage(key, (short) 103);
                    connectionWithDataCheck.sendMessage(errorMessage);
                } catch (IOException e) {
                }
            } catch (Throwable throwable) {
                LogUtil.warn(throwable);
                try {
                    // 102, unknown
                    String errorMessage = MetricsDataConvertor.getErrorMessage(key, (short) 102);
                    connectionWithDataCheck.sendMessage(errorMessage);
                } catch (IOException e) {
                }
            }

        }
    }

    /**
     * Leaves oid alone when it is absent, empty, or its first entry is not accepted by
     * ID.hasStringId. Only the first entry decides, after which every entry goes through ID.parse.
     * The result is a JSONObject whose keys are getSid values as strings, each mapped to an array
     * of getOid values in input order. For example, three entries whose getSid values are 1, 1 and
     * 2 become {"1":[a,b],"2":[c]}.
     */
    private void convertIdsToSidAndOid(JSONObject cmd) throws JSONException {
        if (!cmd.has("oid")) {
            return;
        }

        JSONArray array = cmd.getJSONArray("oid");
        if (array.length() == 0) {
            return;
        }
        if (!ID.hasStringId(array.getString(0))) {
            return;
        }

        int len = array.length();
        JSONObject instances = new JSONObject();
        for (int i = 0; i < len; i++) {
            // Every entry after the first is also parsed with ID.parse; a later entry that fails
            // to parse aborts the whole message.
            ID id = ID.parse(array.getString(i));
            String sid = String.valueOf(id.getSid());
            int instanceId = id.getOid();
            JSONArray instanceList = new JSONArray();
            // The existing array is mutated in place, so it does not need to be put back; only a
            // new sid needs the put.
            if (instances.has(sid)) {
                instanceList = instances.getJSONArray(sid);
                instanceList.put(instanceId);
            } else {
                instanceList.put(instanceId);
                instances.put(sid, instanceList);
            }
        }

        // From now on getInstanceArray must pick the domain's own array, and a domain missing from
        // this map yields an empty oid array.
        cmd.put("oid", instances);
    }

    /**
     * Replies with each domain's alive iconized events together with the texts their hashes refer
     * to. Texts are fetched once per domain, bounded by the earliest and latest event time, so a
     * single lookup covers every row.
     */
    public void getEventRt(JSONObject cmd) throws JSONException, IOException, DataServerException {
        // The task runs on the shared executor while this thread waits in
        // futureGetAfterThrowException, so any exception inside reaches onMessageProcess as one of
        // the mapped types.
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                // A domain list rather than a single domain: each domain contributes one table,
                // and a domain with no rows gets no text maps.
                final short[] sids = getDomains(cmd);

                Map<Short, TABLE> dataMap = new HashMap<>();
                Map<Short, TYPE_MAP> serviceNameMap = new HashMap<>();
                Map<Short, TYPE_MAP> messageMap = new HashMap<>();

                for (int i = 0, max = sids.length; i < max; i++) {
                    TABLE table = eventService.getAliveIconizedEvents(sids[i]);
                    TableHelper helper = new TableHelper(table);
                    final List<Integer> relevantServiceNameHashes = new ArrayList<>();
                    final List<Integer> detailMessageHashes = new ArrayList<>();
                    dataMap.put(sids[i], table);
                    // Start at the extremes so the first row sets both bounds; if the table is
                    // empty the bounds are never used because the text lookup is skipped.
                    long stime = Long.MAX_VALUE;
                    long etime = Long.MIN_VALUE;
                    if (helper.size() > 0) {
                        for (int j = 0; j < helper.size(); j++) {
                            long time = helper.longValue(j, "time");
                            stime = Math.min(stime, time);
                            etime = Math.max(etime, time);
                            // A zero hash means the row has no linked text, so it is left out of
                            // the lookup; duplicate hashes are passed as they are.
                            if (helper.intValue(j, "relevantServiceNameHash") != 0) {
                                relevantServiceNameHashes.add(helper.intValue(j, "relevantServiceNameHash"));
                            }
                            if (helper.intValue(j, "detailMessageHash") != 0) {
                                detailMessageHashes.add(helper.intValue(j, "detailMessageHash"));
                            }
                        }
                        // The text service takes primitive int arrays, so the boxed lists are
                        // copied element by element.
                        int[] relevantServiceNameHashArr = new int[relevantServiceNameHashes.size()];
                        for (int j = 0; j < relevantServiceNameHashes.size(); j++) {
                            relevantServiceNameHashArr[j] = relevantServiceNameHashes.get(j);
                        }
                        int[] detailMessageHashArr = new int[detailMessageHashes.size()];
                        for (int j = 0; j < detailMessageHashes.size(); j++) {
                            detailMessageHashArr[j] = detailMessageHashes.get(j);
                        }
                        serviceNameMap.put(sids[i], textDataService.getTexts(sids[i], stime, etime, relevantServiceNameHashArr, TextTypeDef.SERVICE));
                        messageMap.put(sids[i], textDataService.getTexts(sids[i], stime, etime, detailMessageHashArr, TextTypeDef.MESSAGE));
                    }
                }
                // Domains with no events appear in dataMap but not in the text maps, and the
                // converter receives all three maps together.
                connectionWithDataCheck.sendMessage(MetricsDataConvertor.getEvent(key, dataMap, serviceNameMap, messageMap));
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Replies with per-domain, per-instance alive event counts by level plus a capped list of
     * recent alive events. Both are serialised with Gson as {key:{count:{sid:{oid:..}},
     * recentList:{sid:[..]}}}.
     */
    public void sendEventCountNRecentList(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                long startTime = System.currentTimeMillis();
                String key = new Cast(cmd.get("key")).cString();
                short sids[] = getDomains(cmd);
                Map<Short, Map<Integer, AliveEventCountByLevelViewData>> resultCountByDomain = new HashMap<>();
                Map<Short, List<EventViewData>> resultRecentListByDomain = new HashMap<>();
                // Passed as the limit for each domain's recent event list, so a domain contributes
                // at most 100 events.
                int eventDataListCountLimit = 100;

                for (int i = 0, max = sids.length; i < max; i++) {
                    short sid = sids[i];
                    // getOtypeOidPairList drops zero oids and tags every remaining one with the
                    // system otype, so the event service is only asked about non-zero instances.
                    int[] oids = getOids(sid, cmd);
                    List<OTypeOidPairViewData> list = getOtypeOidPairList(Byte.valueOf(OTypeDef.system), oids);
                    Map<Integer, AliveEventCountByLevelViewData> resultCountByOid = new HashMap<>();
                    Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> eventCountByLevel = eventService.getAliveEventCountByLevel(sid, list);

                    // Re-keys the count map from the otype and oid pair to the plain oid; because
                    // the otype is the same for all pairs, no two pairs collapse onto one key.
                    for (Iterator<OTypeOidPairViewData> oTypeOidPairViewDataIterator = eventCountByLevel.keySet().iterator(); oTypeOidPairViewDataIterator
                        .hasNext(); ) {
                        OTypeOidPairViewData oTypeOidPairViewData = oTypeOidPairViewDataIterator.next();
                        int oid = oTypeOidPairViewData.oid;
                        resultCountByOid.put(Integer.valueOf(oid), eventCountByLevel.get(oTypeOidPairViewData));
                    }

                    resultRecentListByDomain.put(Short.valueOf(sid), eventService.getAliveEvents(sid, list, eventDataListCountLimit));
                    resultCountByDomain.put(Short.valueOf(sid), resultCountByOid);
                }

                // The raw Map type lets both differently typed per-domain maps share one result
                // map for Gson.
                Map<String, Map> result = new HashMap<>();
                result.put("count", resultCountByDomain);
                result.put("recentList", resultRecentListByDomain);

                JsonObject wrapper = new JsonObject();
                wrapper.add(key, (new Gson()).toJsonTree(result));

                connectionWithDataCheck.sendMessage(wrapper.toString());
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends the business group list for the first requested domain only. ActiveServiceHelper
     * combines the per-business active service counts with that domain's alive events. The reply
     * is sent only when getActiveService returns non-null, and its values themselves are not
     * passed on.
     */
    public void bizGrouplist(final JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                // optBoolean yields false when the flag is absent, so both flags are off by
                // default.
                boolean allBusiness = new Cast(cmd.optBoolean("businessAll")).cBoolean();
                boolean hasRange = new Cast(cmd.optBoolean("hasRange")).cBoolean();
                short[] sids = getDomains(cmd);
                // With no valid domain, sids[0] throws ArrayIndexOutOfBoundsException, which
                // reaches the client as code 102.
                short sid = sids[0];
                ViewDataResponseFuture<Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData>> activeServiceCountByBusiness =
                    activeServiceCountService.getBusinuessActiveServiceCount(sid);

                ActiveServiceViewData[] values = activeService.getActiveService(sid, true, false);
                if (values != null) {
                    // Blocks on the business count future here, after the active service call, so
                    // both data-server requests can be in flight together.
                    ActiveServiceHelper helper = new ActiveServiceHelper(activeServiceCountByBusiness.get(), webApplicationContext);
                    // hasRange selects the overload that also receives the response-time range
                    // thresholds.
                    if (hasRange) {
                        Map<String, Integer> range = activeService.getRange();
                        connectionWithDataCheck.sendMessage(helper.bigGroupListToJSON(key, sid, eventService.getAliveIconizedEvents(sid), allBusiness, range));
                    } else {
                        connectionWithDataCheck.sendMessage(helper.bigGroupListToJSON(key, sid, eventService.getAliveIconizedEvents(sid), allBusiness));
                    }
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * 도메인 조회 
     * @param cmd
     * @return
     * @throws JSONException
     */
    public short[] getDomains(JSONObject cmd) throws JSONException {
        // sid may be a single value or an array, and each entry is read as a string. The text
        // default maps to domainService.getDefaultSid when that is positive. Any other entry is
        // parsed as a short and kept only if domainService.isValid accepts it. For example,
        // ["default","3","9"] with default 5 and only 3 valid gives [5,3]. With a non-positive
        // default, "default" reaches parseShort and throws NumberFormatException.
        if (cmd.has("sid")) {
            JSONArray arry = new JSONArray();
            List<Short> list = new ArrayList<Short>();

            if (cmd.get("sid") instanceof JSONArray) {
                arry = (JSONArray) cmd.get("sid");
            } else {
                arry.put(cmd.get("sid"));
            }

            for (int i = 0, max = arry.length(); i < max; i++) {
                String attribute = arry.getString(i);
                if ("default".equals(attribute) && domainService.getDefaultSid() > 0) {
                    list.add(domainService.getDefaultSid());
                } else {
                    short sid = Short.parseShort(attribute);
                    if (domainService.isValid(sid)) {
                        list.add(sid);
                    }
                }
            }

            short[] sids = new short[list.size()];
            for (int i = 0, max = list.size(); i < max; i++) {
                sids[i] = list.get(i).shortValue();
            }
            return sids;
        }

        // Without a sid field the default domain is used when it is positive; otherwise an empty
        // array is returned and loops over domains do nothing.
        if (domainService.getDefaultSid() > 0) {
            return new short[] { domainService.getDefaultSid() };
        }
        return new short[0];
    }

    /**
     * Accepts oid in both shapes: the plain array is returned as stored in cmd, while the
     * per-domain object built by convertIdsToSidAndOid yields this domain's array or an empty one.
     * Callers must check that oid exists, because cmd.get throws JSONException when it is missing.
     */
    private JSONArray getInstanceArray(short sid, JSONObject cmd) throws JSONException {
        if (cmd.get("oid") instanceof JSONArray) {
            return (JSONArray) cmd.get("oid");
        } else if (cmd.get("oid") instanceof JSONObject) {
            JSONObject oidList = cmd.getJSONObject("oid");
            if (oidList.has("" + sid)) {
                return oidList.getJSONArray("" + sid);
            }
        }
        return new JSONArray();
    }


    /**
     * Builds one pair per non-zero oid, all with the same otype; zeros are skipped, so [7,0,9]
     * yields two pairs.
     */
    public List<OTypeOidPairViewData> getOtypeOidPairList(byte oType, int[] oids) throws DataServerException, JSONException {
        List<OTypeOidPairViewData> list = new ArrayList<>();
        for (int i = 0, len = oids.length; i < len; i++) {
            if (oids[i] != 0) {
                list.add(new OTypeOidPairViewData(oType, oids[i]));
            }
        }
        return list;
    }

    /**
     * Resolves the instances for one domain, or returns null when the command has no oid. A
     * one-element array holding a special value is expanded: 101 becomes the oid of
     * SystemOidFactory.create("*"); 102 and 105 become InstanceCacheManager.getOidList(sid,
     * value); 104 gives that list plus a trailing 0; 106 gives the bizId column of the business
     * group tree; 109 gives [0]. Any other single value, and every array of two or more, is used
     * as given, so [101,7] is two plain oids.
     */
    public int[] getOids(short sid, JSONObject cmd) throws JSONException, DataServerException {
        if (cmd.has("oid")) {
            final JSONArray arry = getInstanceArray(sid, cmd);
            if (arry.length() == 1) {
                int attribute = arry.getInt(0);

                if (101 == attribute) {
                    return new int[] { SystemOidFactory.create("*").getOid() };
                }
                if (102 == attribute) {
                    List<Integer> list = InstanceCacheManager.getOidList(sid, attribute);

                    int[] oids = new int[list.size()];
                    for (int j = 0, listCnt = list.size(); j < listCnt; j++) {
                        oids[j] = list.get(j);
                    }
                    return oids;
                }
                if (104 == attribute) {
                    List<Integer> list = InstanceCacheManager.getOidList(sid, attribute);

                    // One slot larger than the list so the last entry can hold the extra 0; [3,8]
                    // from the cache becomes [3,8,0].
                    int[] oids = new int[list.size() + 1];
                    for (int j = 0, listCnt = list.size(); j < listCnt; j++) {
                        oids[j] = list.get(j);
                    }
                    oids[list.size()] = 0; // hostId=0으로 value를 추가
                    return oids;
                }

                if (106 == attribute) {
                    List<Integer> list = business(sid, SystemOidFactory.create("*").getOid(), attribute);
                    int[] oids = new int[list.size()];
                    for (int j = 0, listCnt = list.size(); j < listCnt; j++) {
                        oids[j] = list.get(j);
                    }
                    return oids;
                }
                if (105 == attribute) {
                    List<Integer> list = InstanceCacheManager.getOidList(sid, attribute);
                    int[] oids = new int[list.size()];
                    for (int j = 0, listCnt = list.size(); j < listCnt; j++) {
                        oids[j] = list.get(j);
                    }
                    return oids;
                } else if (109 == attribute) {
                    return new int[] { 0 };
                }
                // A single ordinary oid is returned as a one-element array.
                return new int[] { arry.getInt(0) };
            } else {
                // Multi-element arrays skip special-value handling entirely and keep their order,
                // which later code relies on when matching result rows to oids by index.
                int[] oids = new int[arry.length()];
                for (int i = 0, max = arry.length(); i < max; i++) {
                    int oid = arry.getInt(i);
                    oids[i] = oid;
                }
                return oids;
            }
        }
        return null;
    }

    /**
     * Collects bizId from every row of the domain's business group tree, but only when state is
     * 106, the only value getOids passes; the oid argument does not affect the result.
     */
    private List<Integer> business(short sid, int oid, int state) throws DataServerException {
        List<Integer> list = new ArrayList<>();
        TableHelper helper = new TableHelper(businessService.groupTreeList(sid));
        String bizIdKey = "bizId";
        if (helper != null) {
            for (int j = 0; j < helper.size(); j++) {
                if (106 == state) {
                    list.add(helper.intValue(j, bizIdKey));
                }
            }
        }
        return list;
    }

    /**
     * Sends the latest value of one metric for every requested instance in every domain as a
     * snapshot keyed by domain and oid. One StoreKey is built per oid; a domain whose getLast
     * result is null is left out of both maps, so the converter sees matching keys.
     */
    public void realtimeLastSingleExec(final JSONObject cmd) throws IOException, DataServerException, JSONException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                short mxid = new Cast(cmd.get("mxid")).cshort();
                byte otype = (byte) new Cast(cmd.get("otype")).cint();
                // Applied for every otype here, unlike realtimeFromTo, which keeps the original
                // mxid for business otype.
                mxid = replaceMxidForRealtime(mxid);
                List<StoreKey> storeKeyList = new ArrayList<>();

                short[] sids = getDomains(cmd);
                Map<Short, int[]> oidsBySid = new HashMap<>();
                Map<Short, TLIST> dataSourceBySid = new HashMap<>();

                for (int i = 0, cnt = sids.length; i < cnt; i++) {
                    int[] oids = getOids(sids[i], cmd);
                    // The key list is reused across domains; it is cleared here and the getLast
                    // future is resolved before the next domain refills it.
                    storeKeyList.clear();

                    for (int j = 0, oidCnt = oids.length; j < oidCnt; j++) {
                        storeKeyList.add(new StoreKey(otype, mxid, oids[j]));
                    }

                    TLIST value = realtimeDataService.getLast(sids[i], storeKeyList).get();
                    if (value != null) {
                        dataSourceBySid.put(sids[i], value);
                        oidsBySid.put(sids[i], oids);
                    }
                }

                Map<Short, Map<Integer, Object>> dataBySid = MetricsDataConvertor.getRealtime(oidsBySid, dataSourceBySid);
                // JSONUtil.getSnapShot wraps the converted per-domain data under the request key.
                JSONObject resultJSON = JSONUtil.getSnapShot(key, dataBySid);
                connectionWithDataCheck.sendMessage(resultJSON.toString());
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends the recent detailed heap usage of a single instance: the first oid of the first domain
     * whose oid list is non-empty. If the service returns null, a placeholder packet built from
     * sid, oid and snapshotId is sent instead, so the client still gets a reply for that key.
     */
    public void getRecentHeapDetailUsage(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                // snapshotId defaults to the empty string when the command has none, and is passed
                // through to the service and the placeholder packet unchanged.
                String snapshotId = "";
                if (cmd.has("snapshotId")) {
                    snapshotId = new Cast(cmd.get("snapshotId")).cString();
                }

                short[] sids = getDomains(cmd);
                short sid = 0;
                int[] oids = null;
                // Stops at the first domain with instances; sid stays 0 only when no domain has
                // any, and that case returns before sid is used.
                for (short tempSid : sids) {
                    oids = getOids(tempSid, cmd);
                    if (oids != null && oids.length > 0) {
                        sid = tempSid;
                        break;
                    }
                }

                // No instance in any domain means no reply at all, not even an error code.
                if (oids == null || oids.length == 0) {
                    return;
                }

                int oid = oids[0];
                GetRecentDetailHeapUsageResponse recentDetailSunHeapUsageResponse = heapDetailService.getRecentDetailSunHeapUsage(sid, oid, snapshotId);
                if (recentDetailSunHeapUsageResponse != null) {
                    connectionWithDataCheck.sendMessage(MetricsDataConvertor.getRecentHeapDetailUsage(key, sid, oid, recentDetailSunHeapUsageResponse));
                } else {
                    connectionWithDataCheck.sendMessage(MetricsDataConvertor.getRecentHeapDetailUsagePacket(key, sid, oid, snapshotId));
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Same single-instance selection as getRecentHeapDetailUsage, but for GC time by memory area.
     * The choice between the full reply and the placeholder depends on whether gcTimeByMemoryArea
     * is empty, so the service must return an object rather than null.
     */
    public void getGcTimeDetail(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                String snapshotId = "";
                if (cmd.has("snapshotId")) {
                    snapshotId = new Cast(cmd.get("snapshotId")).cString();
                }

                short[] sids = getDomains(cmd);
                short sid = 0;
                int[] oids = null;
                for (short tempSid : sids) {
                    oids = getOids(tempSid, cmd);
                    if (oids != null && oids.length > 0) {
                        sid = tempSid;
                        break;
                    }
                }

                if (oids == null || oids.length == 0) {
                    return;
                }

                int oid = oids[0];
                GetRecentGcTimeDiffByMemoryAreaResponse recentDetailGcTimeUsageResponse = gcTimeDetailService.getGcTimeDetailByMemoryArea(sid, oid, snapshotId);
                if (!recentDetailGcTimeUsageResponse.gcTimeByMemoryArea.isEmpty()) {
                    connectionWithDataCheck
                        .sendMessage(MetricsDataConvertor.getRecentGcTimeDetailUsage(key, sid, oid, recentDetailGcTimeUsageResponse));
                } else {
                    connectionWithDataCheck.sendMessage(MetricsDataConvertor.getRecentGcTimeDetailUsagePacket(key, sid, oid));
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends recent line data from stime onward for each domain, under the request mxid and, when
     * mxidmax is non-zero, a second series under mxidmax. The reply map is sid to mxid to TMAP.
     * For business otype the mxid is used as given; otherwise replaceMxidForRealtime swaps the
     * service rate and time ids for the store keys while the reply still uses the original mxid.
     */
    public void realtimeFromTo(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                JSONObject requestInfo = null;
                String key = new Cast(cmd.get("key")).cString();
                short mxid = new Cast(cmd.get("mxid")).cshort();
                byte otype = (byte) new Cast(cmd.get("otype")).cint();
                long stime = 0;
                long etime = 0; // 실제로는 사용되지 않으나 요청 CMD에 포함되어 있으므로 주석처리 하지 않음
                boolean isBusinessType = otype == OTypeDef.business;
                // requestInfo is passed through to getRecentData unchanged, or as null when the
                // command has none.
                if (cmd.has("requestInfo")) {
                    requestInfo = cmd.getJSONObject("requestInfo");
                }

                Map<Short, Map<Short, TMAP>> map = new HashMap<>();
                short[] sids = getDomains(cmd);

                for (short sid : sids) {
                    Map<Short, TMAP> domainMap = new HashMap<>();
                    int[] oids = getOids(sid, cmd);
                    List<StoreKey> storeKeyList = new ArrayList<>();
                    for (int oid : oids) {
                        StoreKey skey = new StoreKey(otype, (isBusinessType) ? mxid : replaceMxidForRealtime(mxid), oid);
                        storeKeyList.add(skey);
                    }

                    // Every param entry is scanned and later entries overwrite earlier ones, so
                    // the last stime and etime present win.
                    if (cmd.has("param")) {
                        JSONArray params = (JSONArray) cmd.get("param");
                        JSONObject param = null;
                        for (int k = 0; k < params.length(); k++) {
                            param = (JSONObject) params.get(k);
                            if (param.has("stime")) {
                                stime = new Cast(param.get("stime")).clong();
                            }
                            if (param.has("etime")) {
                                etime = new Cast(param.get("etime")).clong();
                            }

                        }
                    }
                    // Defaults to the last five minutes: at 12:00:00.000 stime becomes
                    // 11:55:00.000. stime is declared outside the domain loop, so once it is set
                    // the default is not recomputed for later domains.
                    if (stime == 0) {
                        stime = System.currentTimeMillis() - 300000;
                        etime = System.currentTimeMillis();
                    }

                    TMAP dataMap = realtimeDataService.getRecentData(sid, storeKeyList, requestInfo, stime);
                    domainMap.put(mxid, dataMap);
                    // The mxidmax series uses the unreplaced mxidmax for every otype and the same
                    // oids and start time as the main series.
                    if (cmd.has("mxidmax")) {
                        short mxidmax = new Cast(cmd.get("mxidmax")).cshort();
                        if (mxidmax != 0) {
                            List<StoreKey> storeKeyListForMax = new ArrayList<>();
                            for (int oid : oids) {
                                StoreKey skey = new StoreKey(otype, mxidmax, oid);
                                storeKeyListForMax.add(skey);
                            }
                            TMAP dataMapForMax = realtimeDataService.getRecentData(sid, storeKeyListForMax, requestInfo, stime);

                            domainMap.put(mxidmax, dataMapForMax);
                        }
                    }
                    map.put(sid, domainMap);
                }

                connectionWithDataCheck.sendMessage(MetricsDataConvertor.getRecentData(key, map));
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Builds a scoreboard holding one value per instance per configured cell, where each cell
     * names an mxid and a date condition. The first loop issues every domain and cell query before
     * any result is awaited. The second loop reads each instance's value by position, so row j
     * must belong to oids[j]. The reply is [{key:{sid:{oid:[cell values]}}}], with null entries
     * for skipped cells.
     */
    public void scoreBoardV2(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = getDomains(cmd);
                JSONArray configureCellArray = cmd.getJSONArray("configureCellArray");
                // 1440 is passed as the interval argument, where the 5-minute and hourly readers
                // pass 5 and 60; only the first value of each instance row is read.
                long oneDayInMinute = 24 * 60;

                Map<Short, ViewDataResponseFuture<TLIST>[]> futureMap = new HashMap<>();

                for (short sid : sids) {
                    for (int cellIndex = 0, cellCount = configureCellArray.length(); cellIndex < cellCount; cellIndex++) {
                        // Null cells are skipped, leaving a null future and later a null value in
                        // that cell's position.
                        if (configureCellArray.isNull(cellIndex)) {
                            continue;
                        }

                        JSONObject cellConfigure = configureCellArray.getJSONObject(cellIndex);
                        short mxid = (short) cellConfigure.getInt("mxid");
                        String dateCondition = cellConfigure.getString("dateCondition");

                        int[] oids = getOids(sid, cmd);
                        // The window runs from midnight of the chosen day for 24 hours; an unknown
                        // condition is logged and falls back to today.
                        long startTime = getStartTimeBySearchDateCondition(dateCondition);
                        long endTime = startTime + (3600L * 24L * 1000L);

                        if (!futureMap.containsKey(sid)) {
                            // The future array is sized by the full cell count so indexes line up
                            // with configureCellArray even when some cells are skipped.
                            futureMap.put(sid, new ViewDataResponseFuture[cellCount]);
                        }
                        futureMap.get(sid)[cellIndex] = dbSearchService.findMetricsData(sid, startTime, endTime, oneDayInMinute, OTypeDef.system, oids, mxid);
                    }
                }

                Map<Short, Map<Integer, Double[]>> result = new HashMap<>();
                for (short sid : sids) {
                    if (!result.containsKey(sid)) {
                        result.put(sid, new HashMap<Integer, Double[]>());
                    }

                    // getOids is called again here and must return the same order as in the
                    // request loop, since rows are matched to oids by index.
                    int[] oids = getOids(sid, cmd);
                    for (int cellIndex = 0, cellCount = configureCellArray.length(); cellIndex < cellCount; cellIndex++) {

                        if (futureMap.get(sid) == null || futureMap.get(sid)[cellIndex] == null) {
                            continue;
                        }

                        TLIST metricsTList = futureMap.get(sid)[cellIndex].get();
                        // Navigation into the result: element 0 is the list of instance rows, and
                        // each row's first element holds the values.
                        TLIST instanceTList = (TLIST) metricsTList.get(0);

                        for (int j = 0, len2 = oids.length; j < len2; j++) {
                            int oid = oids[j];
                            if (!result.get(sid).containsKey(oid)) {
                                result.get(sid).put(oid, new Double[configureCellArray.length()]);
                            }

                            TLIST rowTList = (TLIST) instanceTList.get(j);
                            DOUBLES values = (DOUBLES) rowTList.get(0);
                            double value = values.get(0);
                            result.get(sid).get(oid)[cellIndex] = value;
                        }
                    }
                }

                // Both maps are handed to org.json, which converts nested Maps and arrays when
                // serialising.
                connectionWithDataCheck.sendMessage(new JSONArray().put(new JSONObject().put(key, result)).toString());
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends, per domain and metric, yesterday's 5-minute values overwritten
     * with today's values up to the current 5-minute slot.
     * @param cmd
     * @throws IOException
     * @throws JSONException
     * @throws DataServerException
     */
    @Deprecated
    private void respTime(JSONObject cmd) throws JSONException, IOException, DataServerException {
        // Sends one message per domain covering four fixed system metrics for instance 0:
        // yesterday's 5-minute values with today's values copied over slots 0 to the current slot.
        // Missing days are replaced by 288 zero slots. The list is cleared after each domain's
        // send so each message holds only that domain's metrics.
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = getDomains(cmd);
                // Current 5-minute slot, 0-based: at 10:07, 607/5 is 121.4, ceil gives 122, and
                // subtracting 1 gives 121, the slot starting at 10:05. At exactly 10:05 the result
                // is 120, the 10:00 slot, and at 00:00 it stays 0.
                int index = (int) Math.ceil(((CalendarIgnoreDaylightSavingTime.getCurrentHour() * 60) + CalendarIgnoreDaylightSavingTime.getCurrentMinute()) / 5f);
                if (index > 0) {
                    index = index - 1;
                }

                List<Map<Short, NUMBERA>> list = new ArrayList<>();
                short[] mxArr = { (short) 302, (short) 355, (short) 353, (short) 354 };
                for (short sid : sids) {
                    String date = DateConvertor.getDateFormat();
                    // Today's date string is parsed back into a Date and moved back 24 hours to
                    // address yesterday's data.
                    Date previousDay = DateConvertor.getDateFormat(date);
                    previousDay.setTime(previousDay.getTime() - (1000 * 60 * 60 * 24));
                    for (int j = 0, mxCnt = mxArr.length; j < mxCnt; j++) {

                        StoreKey skey = new StoreKey(OTypeDef.system, mxArr[j], 0);
                        NUMBERA previous = standardDataService.findData5Min(sid, skey, previousDay);
                        NUMBERA today = standardDataService.getData5Min(sid, skey, date);

                        if (previous == null) {
                            // 288 slots is one day at 5 minutes (24 × 60 / 5), so the composite
                            // always has a full-day array to write into.
                            previous = new INTS(new int[288]);
                        }
                        if (today == null) {
                            today = new INTS(new int[288]);
                        }

                        final Map<Short, NUMBERA> m = new HashMap<>();
                        // Each metric gets its own single-entry map in the list, in mxArr order.
                        m.put(mxArr[j], composite(previous, today, index));

                        list.add(m);

                    }

                    connectionWithDataCheck.sendMessage(MetricsDataConvertor.standardMinSingleByMetrics(key, sid, list));
                    list.clear();
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Copies today's values into slots 0 through index inclusive of previous and returns previous
     * itself, so the caller's previous array is changed in place. today must have at least index+1
     * slots. With index 2, slots 0, 1 and 2 come from today and the rest stay from previous.
     * Values are read through floatValue, so double series pass through float precision for the
     * copied slots.
     */
    private NUMBERA composite(final NUMBERA previous, final NUMBERA today, final int index) {
        NUMBERA composite = previous;
        for (int i = 0; i <= index; i++) {
            composite.set(i, today.floatValue(i));
        }
        return composite;
    }

    /**
     * Sends one day of 5-minute values for the first domain and first instance under each
     * requested date condition plus today. peakdayof conditions are resolved to a start time by
     * PeakDateCalculator, and a start time of 0 drops that condition. The reply pairs each kept
     * condition's start time with its values.
     */
    private void sendBaseLine(JSONObject cmd) throws IOException, JSONException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                short mxid = new Cast(cmd.get("mxid")).cshort();
                JSONArray dateConditionList = cmd.getJSONArray("dateConditionList");
                // Appends to the array stored inside cmd, so cmd itself now lists today; a
                // repeated today collapses into one map entry.
                dateConditionList.put("today");		// add today
                short[] sids = getDomains(cmd);
                short sid = sids[0];
                int[] oids = getOids(sid, cmd);
                byte otype = OTypeDef.system;
                Map<String, Long> TimeByDateCondition = new HashMap<>();
                Map<String, ViewDataResponseFuture<TLIST>> futureTLISTByDateCondition = new HashMap<>();
                Map<String, NUMBERA> min5ValuesByDateCondition = new HashMap<>();

                for (int i = 0; i < dateConditionList.length(); i++) {
                    String dateCondition = dateConditionList.getString(i);
                    // Only oids[0] is used to find the peak day, while the query below is for all
                    // oids and only the first row is read.
                    long startTime = getStartTimeBySearchDateConditionForPeakCondition(sid, oids[0], mxid, dateCondition);

                    if (startTime == 0L) {
                        continue;
                    }

                    long endTime = startTime + (3600L * 24L * 1000L);
                    futureTLISTByDateCondition.put(dateCondition, dbSearchService.findMetricsData(sid, startTime, endTime, 5, otype, oids, mxid));
                    TimeByDateCondition.put(dateCondition, startTime);
                }

                for (Iterator<String> dateConditionIterator = futureTLISTByDateCondition.keySet().iterator(); dateConditionIterator.hasNext();) {
                    String dateCondition = dateConditionIterator.next();
                    TLIST tlist = futureTLISTByDateCondition.get(dateCondition).get();
                    // Element 0 is the instance list, its element 0 the first instance's row, and
                    // that row's element 0 the DOUBLES of 5-minute values.
                    DOUBLES min5ValuesInOneDay = (DOUBLES) ((TLIST) ((TLIST) tlist.get(0)).get(0)).get(0);
                    min5ValuesByDateCondition.put(dateCondition, min5ValuesInOneDay);
                }

                connectionWithDataCheck.sendMessage(MetricsDataConvertor.getBaselineDate(key, TimeByDateCondition, min5ValuesByDateCondition));
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends, per domain and instance, yesterday's 5-minute series with today's values copied over
     * slots 0 to the current slot, using the same index rule as respTime. Yesterday and today
     * queries for every domain are issued before any is awaited. The composite is written into
     * yesterday's DOUBLES in place.
     */
    public void standard5MinSingle(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                short mxid = new Cast(cmd.get("mxid")).cshort();
                byte otype = (byte) new Cast(cmd.get("otype")).cint();
                int index = (int) Math.ceil(((CalendarIgnoreDaylightSavingTime.getCurrentHour() * 60) + CalendarIgnoreDaylightSavingTime.getCurrentMinute()) / 5f);
                if (index > 0) {
                    index = index - 1;
                }
                short[] sids = getDomains(cmd);
                long todayStartTime = CalendarIgnoreDaylightSavingTime.getTodayStartTime();
                // Both windows are exactly 24 hours, measured from
                // CalendarIgnoreDaylightSavingTime's start of today.
                long yesterdayStartTime = todayStartTime - (3600L * 24L * 1000L);
                long todayEndTime = todayStartTime + (3600L * 24L * 1000L);
                Map<Short, Map<Integer, NUMBERA>> dataMap = new HashMap<>();
                Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTForYesterday = new HashMap<>();
                Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTForToday = new HashMap<>();
                Map<Short, int[]> oidsBySid = new HashMap<>();

                for (short sid : sids) {
                    int[] oids = getOids(sid, cmd);
                    oidsBySid.put(sid, oids);
                    futureTLISTForYesterday.put(sid, dbSearchService.findMetricsData(sid, yesterdayStartTime, todayStartTime, 5, otype, oids, mxid));
                    futureTLISTForToday.put(sid, dbSearchService.findMetricsData(sid, todayStartTime, todayEndTime, 5, otype, oids, mxid));
                }

                for (short sid : sids) {
                    int[] oids = oidsBySid.get(sid);
                    Map<Integer, NUMBERA> m = new HashMap<>();
                    TLIST yesterdayList = futureTLISTForYesterday.get(sid).get();
                    TLIST todayList = futureTLISTForToday.get(sid).get();

                    // len1 and len3 are 1, so only the first instance list and the first value
                    // array of each row are read; row j is matched to oids[j] by position.
                    for (int i = 0, len1 = 1; i < len1; i++) {
                        TLIST instanceYesterdayTList = (TLIST) yesterdayList.get(i);
                        TLIST instanceTodayTList = (TLIST) todayList.get(i);

                        for (int j = 0, len2 = oids.length; j < len2; j++) {
                            TLIST rowYesterdayTList = (TLIST) instanceYesterdayTList.get(j);
                            TLIST rowTodayTList = (TLIST) instanceTodayTList.get(j);

                            for (int k = 0, len3 = 1; k < len3; k++) {
                                DOUBLES yesterdayData = (DOUBLES) rowYesterdayTList.get(k);
                                DOUBLES todayData = (DOUBLES) rowTodayTList.get(k);
                                m.put(oids[j], composite(yesterdayData, todayData, index));
                            }
                        }
                    }
                    dataMap.put(sid, m);
                }
                connectionWithDataCheck.sendMessage(MetricsDataConvertor.standardMinSingle(key, dataMap));
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Like standard5MinSingle but hourly: the queries use interval 60 and index is the current
     * hour, so at 14:xx slots 0 to 14 come from today and the rest from yesterday. The reply goes
     * through the same standardMinSingle converter.
     */
    public void standardHourSingle(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                short mxid = new Cast(cmd.get("mxid")).cshort();
                byte otype = (byte) new Cast(cmd.get("otype")).cint();
                Map<Short, Map<Integer, NUMBERA>> dataMap = new HashMap<>();
                int index = CalendarIgnoreDaylightSavingTime.getCurrentHour();
                short[] sids = getDomains(cmd);
                long todayStartTime = CalendarIgnoreDaylightSavingTime.getTodayStartTime();
                long yesterdayStartTime = todayStartTime - (3600L * 24L * 1000L);
                long todayEndTime = todayStartTime + (3600L * 24L * 1000L);
                Map<Short, int[]> oidsBySid = new HashMap<>();
                Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTForYesterday = new HashMap<>();
                Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTForToday = new HashMap<>();

                for (short sid : sids) {
                    int[] oids = getOids(sid, cmd);
                    oidsBySid.put(sid, oids);
                    futureTLISTForYesterday.put(sid, dbSearchService.findMetricsData(sid, yesterdayStartTime, todayStartTime, 60, otype, oids, mxid));
                    futureTLISTForToday.put(sid, dbSearchService.findMetricsData(sid, todayStartTime, todayEndTime, 60, otype, oids, mxid));
                }

                for (short sid : sids) {
                    int[] oids = oidsBySid.get(sid);
                    Map<Integer, NUMBERA> m = new HashMap<>();
                    TLIST yesterdayList = futureTLISTForYesterday.get(sid).get();
                    TLIST todayList = futureTLISTForToday.get(sid).get();

                    for (int i = 0, len1 = 1; i < len1; i++) {
                        TLIST instanceYesterdayTList = (TLIST) yesterdayList.get(i);
                        TLIST instanceTodayTList = (TLIST) todayList.get(i);

                        for (int j = 0, len2 = oids.length; j < len2; j++) {
                            TLIST rowYesterdayTList = (TLIST) instanceYesterdayTList.get(j);
                            TLIST rowTodayTList = (TLIST) instanceTodayTList.get(j);

                            for (int k = 0, len3 = 1; k < len3; k++) {
                                DOUBLES yesterdayData = (DOUBLES) rowYesterdayTList.get(k);
                                DOUBLES todayData = (DOUBLES) rowTodayTList.get(k);
                                m.put(oids[j], composite(yesterdayData, todayData, index));
                            }
                        }
                    }

                    dataMap.put(sid, m);
                }
                connectionWithDataCheck.sendMessage(MetricsDataConvertor.standardMinSingle(key, dataMap));
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends yesterday's and today's hourly arrays side by side per domain and instance, without
     * compositing, as {key:{sid:{oid:[yesterday, today]}}}. The raw double arrays are read from
     * the DOUBLES value field, and org.json serialises the nested maps and arrays.
     */
    public void standardHourYesterdayNToday(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                short mxid = new Cast(cmd.get("mxid")).cshort();
                byte otype = (byte) new Cast(cmd.get("otype")).cint();
                Map<Short, Map<Integer, List<double[]>>> dataBySid = new HashMap<>();
                short[] sids = getDomains(cmd);
                long todayStartTime = CalendarIgnoreDaylightSavingTime.getTodayStartTime();
                long yesterdayStartTime = todayStartTime - (3600L * 24L * 1000L);
                long todayEndTime = todayStartTime + (3600L * 24L * 1000L);
                Map<Short, int[]> oidsBySid = new HashMap<>();
                Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTForYesterday = new HashMap<>();
                Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTForToday = new HashMap<>();

                for (short sid : sids) {
                    int[] oids = getOids(sid, cmd);
                    oidsBySid.put(sid, oids);
                    futureTLISTForYesterday.put(sid, dbSearchService.findMetricsData(sid, yesterdayStartTime, todayStartTime, 60, otype, oids, mxid));
                    futureTLISTForToday.put(sid, dbSearchService.findMetricsData(sid, todayStartTime, todayEndTime, 60, otype, oids, mxid));
                }

                for (short sid : sids) {
                    int[] oids = oidsBySid.get(sid);
                    Map<Integer, List<double[]>> dataByOid = new HashMap<>();
                    TLIST yesterdayList = futureTLISTForYesterday.get(sid).get();
                    TLIST todayList = futureTLISTForToday.get(sid).get();

                    for (int i = 0, len1 = 1; i < len1; i++) {
                        TLIST instanceYesterdayTList = (TLIST) yesterdayList.get(i);
                        TLIST instanceTodayTList = (TLIST) todayList.get(i);

                        for (int j = 0, len2 = oids.length; j < len2; j++) {
                            TLIST rowYesterdayTList = (TLIST) instanceYesterdayTList.get(j);
                            TLIST rowTodayTList = (TLIST) instanceTodayTList.get(j);

                            for (int k = 0, len3 = 1; k < len3; k++) {
                                DOUBLES yesterdayData = (DOUBLES) rowYesterdayTList.get(k);
                                DOUBLES todayData = (DOUBLES) rowTodayTList.get(k);
                                List<double[]> yesterDayNTodayData = new ArrayList<>();
                                yesterDayNTodayData.add(yesterdayData.value);
                                yesterDayNTodayData.add(todayData.value);
                                dataByOid.put(oids[j], yesterDayNTodayData);
                            }
                        }
                    }

                    dataBySid.put(sid, dataByOid);
                }

                JSONObject wrapper = new JSONObject();
                wrapper.put(key, dataBySid);
                connectionWithDataCheck.sendMessage(wrapper.toString());
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends the connection pool list of one instance: the first oid of the first domain. It reads
     * the oid array directly, so the special values handled by getOids are passed through as plain
     * oids.
     */
    public void getDBConectionDetail(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();

                short[] sids = getDomains(cmd);
                // An empty domain list or an empty oid array for that domain fails here with an
                // index or JSON exception and is reported as an error code.
                JSONArray oidList = getInstanceArray(sids[0], cmd);
                int oid = oidList.getInt(0);

                JSONObject json = new JSONObject();
                Map<String, Object> value = dbConnectionPoolService.getPoolList(sids[0], oid);
                json.put(key, value);
                connectionWithDataCheck.sendMessage((json).toString());
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends the latest active, idle and configured pool counts per instance as
     * {key:{data:{sid:{oid:[active,idle,configured,0]}}}}. Keys are built instance-major, three
     * per oid, and result j is matched to key j by position. For oids [7,8], keys run 7-active,
     * 7-idle, 7-configured, 8-active and so on.
     */
    public void getDBConection(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();

                short[] mxids = new short[] { MxDef.average_db_pool_active_count, MxDef.average_db_pool_idle_count, MxDef.average_db_pool_configured_count };
                byte otype = (byte) new Cast(cmd.get("otype")).cint();
                List<StoreKey> storeKeyList = new ArrayList<>();
                Map<Short, Map<Integer, int[]>> dataMap = new HashMap<>();

                short[] sids = getDomains(cmd);
                for (int i = 0, max = sids.length; i < max; i++) {
                    Map<Integer, int[]> data = new HashMap<>();
                    int[] oids = getOids(sids[i], cmd);
                    storeKeyList.clear();

                    for (int j = 0, oidCnt = oids.length; j < oidCnt; j++) {
                        for (int k = 0, mxidCount = mxids.length; k < mxidCount; k++) {
                            storeKeyList.add(new StoreKey(otype, mxids[k], oids[j]));
                        }
                    }

                    TLIST value = realtimeDataService.getLast(sids[i], storeKeyList).get();
                    int keyCnt = storeKeyList.size();
                    for (int j = 0; j < keyCnt; j++) {
                        StoreKey skey = storeKeyList.get(j);
                        if (data.get(skey.oid) == null) {
                            // Four slots are allocated but only the first three are filled, so
                            // slot 3 is always 0.
                            data.put(skey.oid, new int[4]);
                        }

                        if (skey.mxid == MxDef.average_db_pool_active_count) {
                            // Values are truncated to int by the cast, so 4.9 becomes 4.
                            data.get(skey.oid)[0] = (int) value.get(j).getNumberValue();
                        } else if (skey.mxid == MxDef.average_db_pool_idle_count) {
                            data.get(skey.oid)[1] = (int) value.get(j).getNumberValue();
                        } else if (skey.mxid == MxDef.average_db_pool_configured_count) {
                            data.get(skey.oid)[2] = (int) value.get(j).getNumberValue();
                        } else {
                            LogUtil.error("realtime dbconnection info not valid metrics");
                        }
                    }
                    dataMap.put(sids[i], data);
                }
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("data", dataMap);

                JSONObject json = new JSONObject();
                json.put(key, resultMap);
                connectionWithDataCheck.sendMessage((json).toString());
            }
        });

        futureGetAfterThrowException(future);
    }
    
    /**
     * Combines the latest values of two fixed metrics with per-second service rates bucketed into
     * four response-time sections. For each second index, the rate is added to the section chosen
     * by the range thresholds, per oid. Oid 0 takes the domain summary, oids the summary lacks get
     * 0, and the four section maps are stored under the viewserver-defined section ids next to the
     * two metrics. JSONUtil.getSnapShotMerge turns the whole mxid map into one reply.
     */
    private void getRealtimeRateBySection(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
				String key = new Cast(cmd.get("key")).cString();
				
				final short[] sids = getDomains(cmd);
				final byte otype = OTypeDef.system;
				final short[] mxidArray = new short[] {(short) 601, (short) 605};
				
				Map<Short, Map<Short, Map<Integer,Object>>> dataByMxid = new HashMap<Short, Map<Short, Map<Integer,Object>>>();
				final Map<Short, int[]> oidsBySid = new HashMap<Short, int[]>();
				
				final Map<Short, Map<Short, ViewDataResponseFuture<TLIST>>> futureTLISTByMxIdMap = new HashMap<Short, Map<Short, ViewDataResponseFuture<TLIST>>>();
				final Map<Short, ViewDataResponseFuture<ServiceRateBySecondsByInstanceAndDomainSummary>> futureServiceRateBySidMap = new HashMap<Short, ViewDataResponseFuture<ServiceRateBySecondsByInstanceAndDomainSummary>>();	

				// DB에 요청		
				for(int mxidIndex = 0, mxidMax = mxidArray.length; mxidIndex < mxidMax; mxidIndex++) {
					final Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTBySidMap = new HashMap<Short, ViewDataResponseFuture<TLIST>>();
					for(int domainidIndex = 0, domainMax = sids.length; domainidIndex < domainMax; domainidIndex++) {
						final List<StoreKey> storeKeyList = new ArrayList<StoreKey>();
						final int[] oids = getOids(sids[domainidIndex], cmd);
						// Rewritten on each mxid pass with a fresh getOids result for the same
						// domain; the later section loop reads this map.
						oidsBySid.put(sids[domainidIndex], oids);
						for(int oidIndex = 0, oidMax = oids.length; oidIndex < oidMax; oidIndex++) {
							storeKeyList.add(new StoreKey(otype, mxidArray[mxidIndex], oids[oidIndex]));
						}
						futureTLISTBySidMap.put(sids[domainidIndex], realtimeDataService.getLast(sids[domainidIndex], storeKeyList));
					}
					futureTLISTByMxIdMap.put(mxidArray[mxidIndex], futureTLISTBySidMap);
				}
				
				
				// DB에 요청		
				for(int domainidIndex = 0, domainMax = sids.length; domainidIndex < domainMax; domainidIndex++) {
					final short sid = sids[domainidIndex];
					futureServiceRateBySidMap.put(sid, serviceRateService.getServiceRateBySeconds(sid));					
				}
				
				// fetch request data
				for(int mxidIndex = 0, mxidMax = mxidArray.length; mxidIndex < mxidMax; mxidIndex++) {
					final Map<Short,TLIST> dataSourceBySid = new HashMap<Short,TLIST>();
					final Map<Short, ViewDataResponseFuture<TLIST>> futureTLISTBySidMap = futureTLISTByMxIdMap.get(mxidArray[mxidIndex]);
					for(int domainidIndex = 0, domainMax = sids.length; domainidIndex < domainMax; domainidIndex++) {
						TLIST value = futureTLISTBySidMap.get(sids[domainidIndex]).get();
						if (value != null) {
							dataSourceBySid.put(sids[domainidIndex], value);
						}
						// The conversion is redone after each domain; the last pass sees every
						// domain, so the entry finally stored per mxid covers them all.
						final Map<Short, Map<Integer,Object>> dataBySid = MetricsDataConvertor.getRealtime(oidsBySid, dataSourceBySid);							
						dataByMxid.put(mxidArray[mxidIndex], dataBySid);
					}
				}
				
				// service rate by section
				final Map<String, Integer> range = activeService.getRange();
				final Map<Short, Map<Integer,Object>> serviceRateSection0BySid = new HashMap<Short, Map<Integer,Object>>();
				final Map<Short, Map<Integer,Object>> serviceRateSection1BySid = new HashMap<Short, Map<Integer,Object>>();
				final Map<Short, Map<Integer,Object>> serviceRateSection2BySid = new HashMap<Short, Map<Integer,Object>>();
				final Map<Short, Map<Integer,Object>> serviceRateSection3BySid = new HashMap<Short, Map<Integer,Object>>();
				
				// Range values are milliseconds and are truncated to whole seconds: with range1
				// 3000, range2 8000 and range3 15000, seconds 0–2 go to section 0, 3–7 to section
				// 1, 8–14 to section 2, and 15 and above to section 3. A value of 3500 also
				// becomes 3.
				final int range1Sec = range.get("range1")/1000;
				final int range2Sec = range.get("range2")/1000;
				final int range3Sec = range.get("range3")/1000;

				
				for(int domainidIndex = 0, domainMax = sids.length; domainidIndex < domainMax; domainidIndex++) {
					final short sid = sids[domainidIndex];
					final int[] oids = oidsBySid.get(sid);
					
					final Map<Integer, Object> serviceRateSection0ByOid = new HashMap<Integer, Object>();
					final Map<Integer, Object> serviceRateSection1ByOid = new HashMap<Integer, Object>();
					final Map<Integer, Object> serviceRateSection2ByOid = new HashMap<Integer, Object>();
					final Map<Integer, Object> serviceRateSection3ByOid = new HashMap<Integer, Object>();					
					final ServiceRateBySecondsByInstanceAndDomainSummary serviceRateBySecondsByInstanceAndDomainSummary = futureServiceRateBySidMap.get(sid).get();					
					final ServiceRateBySeconds domainServiceRate = serviceRateBySecondsByInstanceAndDomainSummary.domainServiceRate;
					final Map<Integer, ServiceRateBySeconds> serviceRateByInstance = serviceRateBySecondsByInstanceAndDomainSummary.serviceRateByInstance;
					
					float serviceRateInSec = 0;
					Map<Integer, Object> serviceRateSectionByOid = null;	
					// Iterates over the length of the domain rate array and indexes the instance
					// arrays the same way, so every instance array must be at least as long.
					for (int sec=0; sec< domainServiceRate.rates.length; sec++){
						
						if (sec < range1Sec) serviceRateSectionByOid = serviceRateSection0ByOid;
						else if (sec < range2Sec) serviceRateSectionByOid = serviceRateSection1ByOid;
						else if (sec < range3Sec) serviceRateSectionByOid = serviceRateSection2ByOid;
						else serviceRateSectionByOid = serviceRateSection3ByOid;
						for(int i = 0; i < oids.length; i++) {
							final int oid = oids[i];
							if (oid == 0) {
								// Sums are stored boxed as Float, so the cast on read matches what
								// the previous iteration put.
								serviceRateInSec = serviceRateSectionByOid.containsKey(0) ? (Float)serviceRateSectionByOid.get(0) : 0;
								serviceRateInSec += domainServiceRate.rates[sec];
								serviceRateSectionByOid.put(0, serviceRateInSec);
							} else if (serviceRateByInstance.containsKey(oid)) {
								serviceRateInSec = serviceRateSectionByOid.containsKey(oid) ? (Float)serviceRateSectionByOid.get(oid) : 0;
								final ServiceRateBySeconds serviceRateBySeconds = serviceRateByInstance.get(oid);
								serviceRateInSec += serviceRateBySeconds.rates[sec];
								serviceRateSectionByOid.put(oid, serviceRateInSec);
							} else {
								// An oid with no instance rate is set to 0 on every pass and so
								// ends at 0 in each section it touched.
								serviceRateSectionByOid.put(oid, 0f);
							}
						}
					}
					

					serviceRateSection0BySid.put(sid, serviceRateSection0ByOid);
					serviceRateSection1BySid.put(sid, serviceRateSection1ByOid);
					serviceRateSection2BySid.put(sid, serviceRateSection2ByOid);
					serviceRateSection3BySid.put(sid, serviceRateSection3ByOid);					
				}

				dataByMxid.put(ViewserverDefinedMxDef.service_rate_section_0, serviceRateSection0BySid);
				dataByMxid.put(ViewserverDefinedMxDef.service_rate_section_1, serviceRateSection1BySid);
				dataByMxid.put(ViewserverDefinedMxDef.service_rate_section_2, serviceRateSection2BySid);
				dataByMxid.put(ViewserverDefinedMxDef.service_rate_section_3, serviceRateSection3BySid);
				
				connectionWithDataCheck.sendMessage(JSONUtil.getSnapShotMerge(key, dataByMxid).toString());
            }
        });
        futureGetAfterThrowException(future);
    }

    /**
     * Sends per-domain, per-instance active service and active SQL counts shaped by the range
     * thresholds, with both futures for every domain issued before any is awaited. The same range
     * map is passed to the per-domain conversion and to the final string builder so both use the
     * same section bounds.
     */
    private void getActiveServiceCountByRunningModeV2(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                Map<String, Integer> range = activeService.getRange();
                Map<Short, Map<Integer, Map<Byte, int[]>>> dataMap = new HashMap<>();
                Map<Short, ViewDataResponseFuture<ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData>> futureActiveServiceCountMap =
                    new HashMap<>();
                Map<Short, ViewDataResponseFuture<ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData>> futureActiveSqlCountMap = new HashMap<>();
                short[] sids = getDomains(cmd);

                for (short sid : sids) {
                    futureActiveServiceCountMap.put(sid, activeServiceCountService.getSystemActiveServiceCount(sid));
                    futureActiveSqlCountMap.put(sid, activeSqlCountService.getActiveSqlCount(sid));
                }

                for (short sid : sids) {
                    int[] oids = getOids(sid, cmd);
                    ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData activeServiceCountViewData = futureActiveServiceCountMap.get(sid).get();
                    ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData activeSqlCountViewData = futureActiveSqlCountMap.get(sid).get();

                    Map<Integer, Map<Byte, int[]>> map =
                        MetricsDataConvertor.getActiveServiceCountByRunningMode(oids, activeServiceCountViewData, activeSqlCountViewData, range);

                    dataMap.put(sid, map);
                }

                connectionWithDataCheck.sendMessage(MetricsDataConvertor.getActiveServiceCountByRunningModeString(key, dataMap, range));
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends each instance's CPU usage by section, wrapping it in CPUPercentDataWrapper or sending
     * null when the domain has no data for that oid. Jackson serialises the map to text, which is
     * parsed back into a JSONObject so the data nests as an object rather than a quoted string
     * inside the org.json reply.
     */
    public void getSysCPUBySection(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = getDomains(cmd);

                Map<Short, Map<Integer, CPUPercentDataWrapper>> dataMap = new HashMap<>();
                for (short sid : sids) {
                    Map<Integer, CpuUsageViewData> data = realtimeDataService.getSysCPUBySection(sid);
                    Map<Integer, CPUPercentDataWrapper> wrapData = new HashMap<>();
                    int[] oids = getOids(sid, cmd);
                    for (int oid : oids) {
                        CpuUsageViewData cpuData = data.get(oid);
                        if (cpuData == null) {
                            wrapData.put(oid, null);
                        } else {
                            wrapData.put(oid, new CPUPercentDataWrapper(cpuData));
                        }
                    }
                    dataMap.put(sid, wrapData);
                }

                ObjectMapper mapper = new ObjectMapper();

                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("data", new JSONObject(mapper.writeValueAsString(dataMap)));

                JSONObject json = new JSONObject();
                json.put(key, resultMap);
                connectionWithDataCheck.sendMessage(json.toString());

            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends CPU detail records for all requested domains in one message, or nothing when the
     * service returns null.
     */
    public void getSysCpuDetails(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = getDomains(cmd);

                RealtimeMetricsRecord[] record = realtimeDataService.getSysCpuDetails(sids);
                if (record != null) {
                    connectionWithDataCheck.sendMessage(MetricsDataConvertor.getSysCpuDetails(key, sids, record));
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Same as getSysCpuDetails but for per-core records.
     */
    public void getSysCpuCoreDetails(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = getDomains(cmd);

                RealtimeMetricsRecord[] record = realtimeDataService.getSysCpuCoreDetails(sids);
                if (record != null) {
                    connectionWithDataCheck.sendMessage(MetricsDataConvertor.getSysCpuCoreDetails(key, sids, record));
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * The first call on this handler sends line history through realtimeFromTo and then records
     * sys_cpus in state; later calls send only the latest records. realtimeFromTo submits its own
     * task to the same executor and this task waits for it. If it throws, state is not updated and
     * the next call tries the history again.
     */
    public void getSysCpus(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = getDomains(cmd);

                if (state.contains(Short.valueOf(MxDef.sys_cpus))) {
                    RealtimeMetricsRecord[] record = realtimeDataService.getSysCpus(sids);
                    if (record != null) {
                        connectionWithDataCheck.sendMessage(MetricsDataConvertor.getSysCpus(key, sids, record));
                    }
                } else {
                    realtimeFromTo(cmd);
                    state.add(Short.valueOf(MxDef.sys_cpus));
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Sends each requested domain's agent work table in one message, or nothing when the service
     * returns null.
     */
    public void agentList(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                String key = new Cast(cmd.get("key")).cString();
                short[] sids = getDomains(cmd);

                TABLE[] list = agentService.getWorkList(sids);
                if (list != null) {
                    connectionWithDataCheck.sendMessage(MetricsDataConvertor.getAgentList(key, sids, list));
                }
            }
        });

        futureGetAfterThrowException(future);
    }

    /**
     * Runs on the calling thread rather than the executor and sends every connected data server,
     * with no group filtering.
     */
    public void domainList(JSONObject cmd) throws JSONException, IOException {
        String key = new Cast(cmd.get("key")).cString();
        DataServer[] dataServers = domainService.connectedList();
        if (dataServers != null) {
            connectionWithDataCheck.sendMessage(MetricsDataConvertor.getDomainList(key, dataServers));
        }
    }

    /**
     * Sends connected domains that the user's group targets, with their agent work tables and each
     * domain's allowed agents. The group is reloaded through groupService so its current target is
     * used, parsed as {sid:[agent ids]}. Only sids that are both targeted and connected are kept,
     * each once. For example, target {"1":[10,11],"4":[20]} with domains 1 and 2 connected yields
     * domain 1 with agents [10,11].
     */
    public void domainIncludeAgent(JSONObject cmd) throws JSONException, IOException, DataServerException {
        Future<Void> future = ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(cmd) {

            @Override
            public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException {
                DataServer[] domainList = domainService.connectedList();
                if (domainList != null) {
                    Map<Short, DataServer> domainMap = new HashMap<>();
                    if (domainList != null) {
                        for (int i = 0; i < domainList.length; i++) {
                            domainMap.put(domainList[i].getSid(), domainList[i]);
                        }
                    }

                    List<DataServer> accessibleDataServer = new ArrayList<>();
                    Map<Short, List<Integer>> accessibleAgents = new HashMap<>();
                    try {
                        Group group = user.getGroup();
                        // A user without a group, or with a group lacking an id, ends up with
                        // empty lists, and the reply still goes out.
                        if (group != null && group.getId() != null) {
                            Group recentGroup = groupService.find(group.getId());
                            JSONObject jsonObj = new JSONObject(recentGroup.getTarget());
                            Iterator<String> keys = jsonObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // A target key that is not a number throws NumberFormatException,
                                // which is not caught here and becomes an error reply.
                                short sid = Short.parseShort(key);
                                DataServer dataServer = domainMap.get(Short.parseShort(key));
                                if (!accessibleDataServer.contains(dataServer) && domainMap.get(Short.parseShort(key)) != null) {
                                    accessibleDataServer.add(domainMap.get(Short.parseShort(key)));
                                    accessibleAgents.put(sid, JSONUtil.toList(jsonObj.getJSONArray(key)));
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        LogUtil.error(e1);
                    }

                    DataServer[] accessibleDomainList = accessibleDataServer.toArray(new DataServer[0]);
                    short[] sids = new short[accessibleDomainList.length];
                    Map<Short, TABLE> agentWorkingMap = new HashMap<>();
                    if (accessibleDomainList != null) {
                        for (int i = 0, max = accessibleDomainList.length; i < max; i++) {
                            sids[i] = accessibleDomainList[i].getSid();
                        }
                        // The work tables are read by position, so table i must belong to sids[i].
                        TABLE[] agentWorkingTable = agentService.getWorkList(sids);
                        for (int i = 0; i < sids.length; i++) {
                            agentWorkingMap.put(sids[i], agentWorkingTable[i]);
                        }
                    }

                    connectionWithDataCheck.sendMessage(
                        MetricsDataConvertor.getDomainIncludeAgent(cmd.getString("key"), accessibleDomainList, agentWorkingMap, accessibleAgents));
                }
            }
        });
        futureGetAfterThrowException(future);

    }

    /**
     * Waits for the task and rethrows its failure as one of the checked types that
     * onMessageProcess maps to codes. An interrupt is only logged and the method returns normally,
     * so that request gets no reply.
     */
    private void futureGetAfterThrowException(Future<Void> future) throws JSONException, IOException, DataServerException {
        try {
            future.get();
        } catch (ExecutionException ex) {
            checkAfterThrowSpecificException(ex);
        } catch (InterruptedException e) {
            LogUtil.error(e);
        }
    }

    /**
     * Rethrows the original cause object, so its concrete class still selects the matching catch
     * in onMessageProcess. Any other cause is wrapped in a RuntimeException, which becomes code
     * 102.
     */
    private void checkAfterThrowSpecificException(Exception e) throws JSONException, IOException, DataServerException {
        Throwable cause = e.getCause();
        if (cause instanceof JSONException) {
            throw (JSONException) cause;
        }
        if (cause instanceof IOException) {
            throw (IOException) cause;
        }
        if (cause instanceof DataServerException) {
            throw (DataServerException) cause;
        }
        throw new RuntimeException(cause);
    }

    /**
     * Realtime store keys use the agent-level ids for service rate and service time; every other
     * mxid passes through unchanged.
     */
    private short replaceMxidForRealtime(short mxid) {
        if (mxid == MxDef.service_rate) {
            return MxDef.agent_service_rate;
        } else if (mxid == MxDef.service_time) {
            return MxDef.agent_service_time;
        }
        return mxid;
    }

    /**
     * Returns local midnight of today, yesterday, seven days ago or one month ago, using the
     * default Calendar. Calendar.add keeps the month step inside the shorter month, so from 31
     * March lastmonth gives the last day of February. An unknown value is logged and today's
     * midnight is returned.
     */
    private long getStartTimeBySearchDateCondition(String searchDateCondition) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (searchDateCondition.equals("today")) {
        } else if (searchDateCondition.equals("yesterday")) {
            calendar.add(Calendar.DATE, -1);
        } else if (searchDateCondition.equals("lastweek")) {
            calendar.add(Calendar.DATE, -7);
        } else if (searchDateCondition.equals("lastmonth")) {
            calendar.add(Calendar.MONTH, -1);
        } else {
            LogUtil.error("getStartTimeBySearchDateCondition param not valid = " + searchDateCondition);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * 피크데이일경우 피크데이 날짜 구해서 시간 셋팅
     * @param domainId
     * @param oid
     * @param mxid
     * @param searchDateCondition
     * @return
     */
    private long getStartTimeBySearchDateConditionForPeakCondition(short domainId, int oid, short mxid, String searchDateCondition) {
        // Conditions starting with peakdayof are resolved for the given domain, oid and mxid by
        // PeakDateCalculator; sendBaseLine skips a condition when this returns 0.
        if (searchDateCondition.startsWith("peakdayof")) {
            return PeakDateCalculator.getInstance(webApplicationContext).requestNGetZeroOrStartNEndTime(domainId, oid, mxid, searchDateCondition);
        }

        return getStartTimeBySearchDateCondition(searchDateCondition);
    }

}
