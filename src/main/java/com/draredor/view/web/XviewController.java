/*
 * Serves the web endpoints under /xview that load transaction points, their profiles and related
 * data from data servers, and that change profiling and capture settings. Point-list endpoints
 * fetch TransactionViewData through XViewService or the session searcher and turn each record into
 * an XViewPointRecordWrap with XViewPointRecordHelper. Related-transaction endpoints walk
 * remote-call links or a shared GUID across domains and collect wraps in a map keyed by
 * transaction id, then sort them by start time. Most profile endpoints first load a PiData array
 * with findProfile and then format it, build text, call trees, timelines or time summaries from
 * it, passing the data server's result code back. The setting endpoints pick a service call by a
 * numeric type and forward the request to it.
 */
package com.draredor.view.web;

import com.google.api.client.util.ArrayMap;
import com.draredor.data.db.RemoteCallKeyConstructor;
import com.draredor.data.rawdata.IncomingRemoteCallInfoRawData;
import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.draredor.data.viewdata.SearchXViewBySessionSearchCondition;
import com.draredor.data.viewdata.StackTraceViewData;
import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.xview.XCacheManager;
import com.draredor.view.constant.TopologyRemoteCallType;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.core.nio.DataServerDownException;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.helper.XViewPointRecordHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.DynamicProfileService;
import com.draredor.view.service.perf.ProfileService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.service.perf.XViewSearcherBySession;
import com.draredor.view.service.perf.XViewService;
import com.draredor.view.util.I18nManager;
import com.draredor.view.util.JSONUtil;
import com.draredor.view.util.ProfileBuilder;
import com.draredor.view.util.RequestUtils;
import com.draredor.view.web.profile.PiDbMessageAction;
import com.draredor.view.wrapper.PiDataFormat;
import com.draredor.view.wrapper.PiSqlFormat;
import com.draredor.view.wrapper.XViewPointRecordWrap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jennifer.core.BootClassDef;
import jennifer.core.OTypeDef;
import jennifer.core.RemoteCallTypeDef;
import jennifer.core.TextTypeDef;
import jennifer.def.LanguageTypeDef;
import jennifer.lang.INT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.TableHelper;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiDBMessage;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiExternalCall;
import jennifer.lang.profile.PiFile;
import jennifer.lang.profile.PiMessage;
import jennifer.lang.profile.PiSocket;
import jennifer.lang.profile.PiSql;
import jennifer.lang.record.IRecord;
import jennifer.util.Assertion;
import jennifer.util.FullMethodDescriptionParser;
import jennifer.util.FullMethodDescriptionParserFactory;
import jennifer.util.IntSet;
import jennifer.util.JavaDescriptionValidator;
import jennifer.util.LanguageTypeFromXType;
import jennifer.util.Pair;
import jennifer.util.StarPatternMatch;
import jennifer.util.StrictMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

/**
 * Spring MVC controller whose instance fields are all injected services; each handler builds its
 * own maps, lists and helpers per request.
 */
@Controller
@RequestMapping(value = "/xview")
public class XviewController extends BaseController {


  /**
   * Handed to every XViewPointRecordHelper this controller creates, so records can be turned into
   * wraps and detail views.
   */
  @Autowired
  private ServletContext servletContext;

  @Autowired
  private XViewService xviewService;
  @Autowired
  private ProfileService profileService;
  @Autowired
  private TextDataService textDataService;
  @Autowired
  private DomainService domainService;
  @Autowired
  private GroupService groupService;

  @Autowired
  private DynamicProfileService dynamicProfileService;

  @Autowired
  private AgentService agentService;

  /**
   * Character budget for one profile's text, 5 * 1024 * 1024 = 5,242,880; getProfileText charges
   * the header length against it and ProfileBuilder hands back whatever remains.
   */
  public static int PROFILE_MAX_SIZE = 5 * 1024 * 1024;
  /**
   * Shared budget of 10,485,760 characters for all profiles joined by exportProfileTexts; each
   * profile's text is charged against what earlier profiles left.
   */
  public static int PROFILES_MAX_SIZE = 10 * 1024 * 1024;
  /**
   * Caps how many entries of the request arrays exportProfileTexts uses; ids past the cap are
   * ignored but still counted in the header total.
   */
  public static int TRANSACTION_MAX_COUNT = 10000;
  /**
   * Upper bound on wraps collected by the remote-call walk and the GUID search;
   * existAssociatedPointList passes 2 instead because it only needs a yes or no.
   */
  public static int ASSOCIATED_TRANSACTION_MAX_COUNT = 1000;

  /**
   * Returns the cached point count for one domain as plain text; sid is 0 when the parameter is
   * left out.
   */
  @RequestMapping(value = {"/count"})
  public
  @ResponseBody
  String count(@RequestParam(defaultValue = "0",required=false) short sid)
      throws DataServerException, ConcurrentModificationException {
    // The empty-string concatenation turns the numeric count into the response body.
    return "" + XCacheManager.create().getCount(sid);
  }

  /**
   * Looks up the given txids between stime and etime on one domain and returns them as wraps
   * tagged with that sid.
   */
  @RequestMapping(value = "/find/pointList", params = {"format=json"})
  public
  @ResponseBody
  List<XViewPointRecordWrap> findPointList(
      @RequestParam short sid,
      @RequestParam long[] txids,
      @RequestParam long stime,
      @RequestParam long etime)
      throws DataServerException, ConcurrentModificationException, ExecutionException, InterruptedException {
    // get() blocks the request thread until the search future completes; ExecutionException and
    // InterruptedException go straight up to Spring.
    List<TransactionViewData> records = (List) xviewService.searchKeys(sid, stime, etime, txids).get();
    XViewPointRecordHelper helper = new XViewPointRecordHelper(records, this.servletContext);
    return helper.getList(sid);
  }
  /**
   * txidsBySid is a JSON object that maps a domain id string to an array of txids, for example
   * {"3":["101","102"]}; each domain is searched on its own and the wraps are joined into one
   * list.
   */
  @RequestMapping(value = "/find/pointList/multiDomain", params = {"format=json"}, method = RequestMethod.POST)
  public
  @ResponseBody
  List<XViewPointRecordWrap> findPointListForMultiDomain(@RequestParam String txidsBySid, @RequestParam long stime, @RequestParam long etime)
          throws JSONException, DataServerException, ExecutionException, InterruptedException {
    List<XViewPointRecordWrap> totalList = new ArrayList<XViewPointRecordWrap>();
    JSONObject json = new JSONObject(txidsBySid);
    Iterator itr = json.keys();
    while(itr.hasNext()) {
      // Keys must be decimal domain ids; Short.parseShort throws NumberFormatException for any
      // other key and fails the whole request.
      String sid = (String)itr.next();
      JSONArray txids = json.getJSONArray(sid);
      long[] txidValues = new long[txids.length()];
      int max = txids.length();
      for (int i = 0; i < max; i++) {
        // Long.parseLong throws NumberFormatException when an element is not a decimal long, which
        // stops the whole request.
        txidValues[i] = Long.parseLong(txids.getString(i));
      }
      List<TransactionViewData> records = (List) xviewService.searchKeys(Short.parseShort(sid), stime, etime, txidValues).get();
      XViewPointRecordHelper helper = new XViewPointRecordHelper(records, this.servletContext);
      List<XViewPointRecordWrap> list = helper.getList(Short.parseShort(sid));
      // Rows from different domains follow JSONObject key iteration, which need not match the
      // order of the request text.
      totalList.addAll(list);
    }
    return totalList;
  }
  /**
   * Opens one search session per domain and returns the session ids as strings keyed by sid; those
   * are the keys the /condition/data endpoint parses with Long.parseLong.
   */
  @RequestMapping(value = "/find/pointList/condition/key", method = RequestMethod.POST)
  public @ResponseBody Map<Short, String> findPointListForCondition(@RequestParam String oidsBySid, @RequestParam byte otype, @RequestParam long stime, @RequestParam long etime, @RequestParam(required = false, defaultValue = "0") int minResponseTime, @RequestParam(required = false) String applicationName, @RequestParam(required = false) String sqlName, @RequestParam(required = false) String externalCallName) throws JSONException, DataServerException, ExecutionException, InterruptedException {
    Map<Short, String> result = new HashMap<Short, String>();
    // Turns oidsBySid into a map from domain id to its set of object ids.
    Map<Short, Set<Integer>> domainInfo =  JSONUtil.getDomainToOids(oidsBySid);
    Iterator<Short> iter = domainInfo.keySet().iterator();
    while(iter.hasNext()) {
      short sid = iter.next();
      Set<Integer> oids = domainInfo.get(sid);
      List<Integer> oidList = new ArrayList<Integer>();
      List<Integer> businessList = new ArrayList<Integer>();
      for(Integer oid : oids) {
        // otype is a single value for the whole request, so every id goes into the business list
        // or every id goes into the oid list, and the other list stays empty.
        if(otype == OTypeDef.business) {
          businessList.add(oid);
        } else {
          oidList.add(oid);
        }
      }
      // The session id is appended to an empty string so the response value is text.
      long session = XViewSearcherBySession.callCreatingSessionV2(sid, stime, etime, minResponseTime, false, oidList, businessList, applicationName, sqlName, null, externalCallName, Collections.EMPTY_LIST);
      result.put(sid, session + "");
    }
    return result;
  }
  /**
   * sids[i] pairs with keys[i], so keys needs at least as many entries as sids; extra keys are
   * ignored. Each call reads the next batch of every session, and each domain whose batch reports
   * completion is added to completedSids.
   */
  @RequestMapping(value = "/find/pointList/condition/data", method = RequestMethod.POST)
  public @ResponseBody Map<String, List> findPointListForCondition(@RequestParam("sids[]") short[] sids, @RequestParam("keys[]") String[] keys, @RequestParam( defaultValue = "false", required = false) boolean isFailed) throws DataServerException, ExecutionException, InterruptedException {
    // ArrayMap keeps insertion order, so "dataList" comes before "completedSids" in the response.
    Map<String, List> map = new ArrayMap<String, List>();
    List<XViewPointRecordWrap> dataList = new ArrayList<XViewPointRecordWrap>();
    List<Short> completedSids = new ArrayList<Short>();
    for(int i = 0; i < sids.length; i++) {
      SearchXViewBySessionSearchCondition params = new SearchXViewBySessionSearchCondition(Long.parseLong(keys[i]));
      HashMap<String, Object> searchResult = XViewSearcherBySession.searchNextV2(sids[i], params);
      // searchNextV2 returns a map whose "pair" entry holds the batch of records in v1 and the
      // completion flag in v2.
      Pair<List<IRecord>, Boolean> pair = (Pair<List<IRecord>, Boolean>) searchResult.get("pair");
      List<IRecord> records = pair.v1;
      boolean complete = pair.v2;
      if(complete) completedSids.add(sids[i]);
      List<TransactionViewData> tmp_records = new ArrayList<TransactionViewData>();
      for(int j = 0; j < records.size(); j++) {
        TransactionViewData viewData = (TransactionViewData) records.get(j);
        // With isFailed set, a record is kept only when mostImportantErrorTypeOrZero is one of the
        // listed case values; a record whose value is 0 falls through the switch and is dropped.
        if(isFailed) {
          boolean checked = false;
          // error types that count as a failed transaction
          switch(viewData.mostImportantErrorTypeOrZero) {
            case 1001:
            case 1003:
            case 1007:
            case 1008:
            case 1022:
            case 3000:
            case 3001:
            case 3002:
            case 3003:
                checked = true; break;
          }
          if(checked) tmp_records.add(viewData);
        } else {
          tmp_records.add(viewData);
        }
      }
      // Filtering happens before wrapping, so only records that passed turn into rows for this
      // domain.
      XViewPointRecordHelper helper = new XViewPointRecordHelper(tmp_records, this.servletContext);
      List<XViewPointRecordWrap> tmp_list = helper.getList(sids[i]);
      dataList.addAll(tmp_list);
    }
    map.put("dataList", dataList);
    map.put("completedSids", completedSids);
    return map;
  }

  /**
   * Lists one row for each external-call (type 32) or SQL (type 48) entry in the transaction's
   * profile, giving its time, txid and outgoing call details, and returns null when the profile is
   * missing. A first pass gathers the description hashes of custom-method calls so textDataService
   * is asked once for all of them; the second pass builds the rows and looks the names up in that
   * batch.
   */
  private List<Map<String, Object>> getPiDataList(short sid, long stime, long etime, TransactionViewData record) throws DataServerException {
    Map<String, Object> profileInfo = this.findProfile(sid, record.id, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    if(record == null || profiles == null) return null;
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, record.xtype);
    if(piDataFormat != null) {
      // IntSet drops repeated hashes, so each description is asked for only once even when the
      // same method is called many times.
      IntSet customNameHashes = new IntSet(107, 1.0f);
      TYPE_MAP customNames = null;
      for (int i = 0; i < piDataFormat.length; i++) {
        byte type = piDataFormat[i].getData().type;
        if (type == 32 || type == 48) {
          OutgoingRemoteCallInfoRawData outgoing = castingOutgoingRemoteCallInfo(type, piDataFormat[i]);
          if (outgoing != null) {
            if (outgoing.remoteCallType == RemoteCallTypeDef.CUSTOM_METHOD) {
              customNameHashes.put(outgoing.fullMethodDescriptionHashKeyOrZero);
            }
          }
        }
      }
      // When no entry is a custom-method call, the text lookup is skipped and customNames stays
      // null; the second pass reads it only for custom-method calls, which cannot occur if the set
      // is empty.
      if (customNameHashes.size() > 0) {
        customNames = textDataService.getTexts(sid, stime, etime, customNameHashes.toArray(), TextTypeDef.METHOD);
      }
      for (int i = 0; i < piDataFormat.length; i++) {
        byte type = piDataFormat[i].getData().type;
        if (type == 32 || type == 48) {
          OutgoingRemoteCallInfoRawData outgoing = castingOutgoingRemoteCallInfo(type, piDataFormat[i]);
          Map<String, Object> map = new HashMap<String, Object>();
          map.put("time", piDataFormat[i].getTime());
          // The txid is stored as a decimal string rather than a number.
          map.put("txid", record.id + "");
          // Stays null when the entry has no outgoing call info, so the row is still added but
          // with a null "outgoingRemoteCallInfo".
          Map<String, Object> outgoingWrap = null;
          if (outgoing != null) {
            outgoingWrap = new HashMap<String, Object>();
            outgoingWrap.put("receiverInstanceOidOrZero", outgoing.receiverInstanceOidOrZero);
            outgoingWrap.put("receiverSidOrZero", outgoing.receiverSidOrZero);
            outgoingWrap.put("remoteCallKeyOrZero", outgoing.remoteCallKeyOrZero);
            outgoingWrap.put("remoteCallType", outgoing.remoteCallType);
            outgoingWrap.put("remoteCallTypeIsDB", TopologyRemoteCallType.isDBType(outgoing.remoteCallType));
            outgoingWrap.put("remoteIpPortOrNull", outgoing.remoteIpPortOrNull);
            if (outgoing.remoteCallType == RemoteCallTypeDef.CUSTOM_METHOD) {
              // The TYPE_MAP is keyed by INT, so the hash is wrapped before the lookup.
              String fullMethodDescription = customNames.get(new INT(outgoing.fullMethodDescriptionHashKeyOrZero)).getStringValue();
              // The parser is chosen by the record's xtype, so the class and method names are
              // split by that language's description rules.
              FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByXType(record.xtype);
              map.put("fullMethodDescription", fullMethodDescription);
              map.put("simpleClassName", parser.getSimpleClassName(fullMethodDescription, ""));
              map.put("methodName", parser.getMethodName(fullMethodDescription));
            }
          }
          map.put("outgoingRemoteCallInfo", outgoingWrap);
          result.add(map);
        }
      }
    }
    return result;
  }

  /**
   * Type 32 entries are read as PiExternalCall and type 48 entries as PiSql, both of which carry
   * outgoingRemoteCallInfo; any other type gives null.
   */
  private OutgoingRemoteCallInfoRawData castingOutgoingRemoteCallInfo(byte type, PiDataFormat piDataFormat) {
    OutgoingRemoteCallInfoRawData outgoing = null;
    if(type == 32) {
      PiExternalCall childInfo = (PiExternalCall)piDataFormat.getData();
      outgoing = childInfo.outgoingRemoteCallInfo;
    } else if(type == 48) {
      PiSql childInfo = (PiSql)piDataFormat.getData();
      outgoing = childInfo.outgoingRemoteCallInfo;
    }
    return outgoing;
  }

  /**
   * Starts from one transaction and follows remote-call links in both directions, up to
   * ASSOCIATED_TRANSACTION_MAX_COUNT transactions, returning wraps sorted by start time; the list
   * is empty when the starting txid is not found.
   */
  @RequestMapping(method = RequestMethod.GET, value = "/find/pointList/all", params = "format=json")
  public @ResponseBody List<XViewPointRecordWrap> findAssociatedPointList(
          @RequestParam short sid,
          @RequestParam long stime,
          @RequestParam long etime,
          @RequestParam String txid,
          HttpServletRequest request
  ) throws DataServerException, JSONException {
    List<XViewPointRecordWrap> result = new ArrayList<XViewPointRecordWrap>();
    // Keyed by transaction id, so a transaction reached along two paths is kept once.
    Map<Long, XViewPointRecordWrap> list = new HashMap<Long, XViewPointRecordWrap>();
    TransactionViewData record = this.xviewService.searchByTxid(sid, stime, etime, Long.parseLong(txid));
    if(record == null) return result;
    searchRelatedTransactionData(sid, stime, etime, record, list, ASSOCIATED_TRANSACTION_MAX_COUNT);
    postHandleXViewData(result, list);
    return result;
  }
  /**
   * Gathers the transactions that share the starting transaction's GUID across every domain the
   * user's group can reach; the list is empty when the start is missing or has no GUID.
   */
  @RequestMapping(method = RequestMethod.GET, value = "/find/pointList/guid", params = "format=json")
  public @ResponseBody List<XViewPointRecordWrap> findGUIDPointList(
          @RequestParam short sid,
          @RequestParam long stime,
          @RequestParam long etime,
          @RequestParam String txid,
          HttpServletRequest request
  ) throws DataServerException, JSONException {
    // The login user is read from the "jennifer5user" session attribute; the group is looked up
    // again by id and its target decides which domains are searched.
    LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
    List<XViewPointRecordWrap> result = new ArrayList<XViewPointRecordWrap>();
    Map<Long, XViewPointRecordWrap> list = new HashMap<Long, XViewPointRecordWrap>();
    TransactionViewData record = this.xviewService.searchByTxid(sid, stime, etime, Long.parseLong(txid));
    if(record == null || record.guidOrNull == null) return result;
    Group recentGroup = this.groupService.find(loginUser.getGroup().getId());
    DataServer[] domains = domainService.accessibleList(recentGroup.getTarget());
    searchGuidPointList(domains, stime, etime, record.guidOrNull, list, ASSOCIATED_TRANSACTION_MAX_COUNT);
    postHandleXViewData(result, list);
    return result;
  }
  /**
   * Reports whether related transactions exist without collecting them all: both searches run with
   * a limit of 2, and a second entry in a map is enough to answer true.
   */
  @RequestMapping(method = RequestMethod.GET, value = "/find/pointList/all/exist", params = "format=json")
  public @ResponseBody Map<String, Boolean> existAssociatedPointList(
      @RequestParam short sid,
      @RequestParam long stime,
      @RequestParam long etime,
      @RequestParam String txid,
      HttpServletRequest request
  ) throws DataServerException, JSONException {
    Map<String, Boolean> result = new HashMap<String, Boolean>();
    LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
    Map<Long, XViewPointRecordWrap> linkList = new HashMap<Long, XViewPointRecordWrap>();
    Map<Long, XViewPointRecordWrap> guidList = new HashMap<Long, XViewPointRecordWrap>();
    TransactionViewData record = this.xviewService.searchByTxid(sid, stime, etime, Long.parseLong(txid));
    if(record != null) {
      // The starting record takes the first slot, so the walk stops as soon as one other linked
      // transaction fills the second.
      searchRelatedTransactionData(sid, stime, etime, record, linkList, 2);
      if(record.guidOrNull != null) {
        Group recentGroup = this.groupService.find(loginUser.getGroup().getId());
        DataServer[] domains = domainService.accessibleList(recentGroup.getTarget());
        searchGuidPointList(domains, stime, etime, record.guidOrNull, guidList, 2);
      }
    }
    result.put("link", linkList.size() > 1); // 자기자신 제외
    result.put("guid", guidList.size() > 1);  // 자기자신 제외
    return result;
  }
  /**
   * Copies the collected wraps into result and sorts them by ascending start time; wraps with
   * equal start times keep the HashMap's iteration order, which is not fixed.
   */
  private void postHandleXViewData(List<XViewPointRecordWrap> result, Map<Long, XViewPointRecordWrap> list){
    Iterator<Long> it = list.keySet().iterator();
    while(it.hasNext()) result.add(list.get(it.next()));
    Collections.sort(result, new Comparator<XViewPointRecordWrap>() {
      @Override
      public int compare(XViewPointRecordWrap o1, XViewPointRecordWrap o2) {
        // Explicit comparisons give -1, 1 or 0 instead of subtracting the two times.
        return o1.getStartTime() < o2.getStartTime() ? -1 : o1.getStartTime() > o2.getStartTime() ? 1 : 0;
      }
    });
  }
  /**
   * Walks the domains in order and adds each transaction with this GUID whose id is not yet in the
   * map, stopping additions once the map holds limit entries. The break leaves only the inner
   * loop, so later domains are still queried but add nothing.
   */
  private void searchGuidPointList(DataServer[] domains, long stime, long etime, byte[] guid, Map<Long, XViewPointRecordWrap> result, int limit) throws DataServerException {
    XViewPointRecordHelper helper = new XViewPointRecordHelper(servletContext);
    for(DataServer ds : domains) {
      // The GUID search is given stime only; etime is used only when the profile is loaded.
      List<TransactionViewData> guidList = xviewService.searchByGuidList(ds.getSid(), stime, guid);
      for(TransactionViewData record : guidList) {
        if(result.size() >= limit) break;
        if(result.containsKey(record.id)) continue;
        List<Map<String, Object>> piDataList = this.getPiDataList(ds.getSid(), stime, etime, record);
        result.put(record.id, helper.getXViewPointRecordWrap(ds.getSid(), record, piDataList));
      }
    }
  }
  /**
   * Depth-first walk over remote-call links: adds the current record, follows its caller through
   * the incoming info, then each receiver through the outgoing infos. A record is recursed into
   * only when its id is not yet in the map, so cycles end. Example: if A calls B and C, the walk
   * adds A, then B (whose caller A is already present and skipped), then C.
   */
  private void searchRelatedTransactionData(short sid, long stime, long etime, TransactionViewData record, Map<Long, XViewPointRecordWrap> result, int limit) throws DataServerException {
    // Checked before the put, and callers never pass an id that is already present, so the map
    // never grows past limit.
    if(result.size() >= limit) return;
    XViewPointRecordHelper helper = new XViewPointRecordHelper(servletContext);
    List<Map<String, Object>> piDataList = this.getPiDataList(sid, stime, etime, record);
    result.put(record.id, helper.getXViewPointRecordWrap(sid, record, piDataList));
    IncomingRemoteCallInfoRawData incoming = record.incomingRemoteCallInfoOrNull;
    ArrayList<OutgoingRemoteCallInfoRawData> outgoings = record.outgoingRemoteCallInfosOrNull;
    // A caller is followed only when its domain has a live data-server session; otherwise that
    // branch is skipped without a query.
    if(incoming != null && DataServerConnectionManager.hasAliveSession(incoming.callerDomainId)) {
      // The numeric remote-call key is turned into the string form the caller and receiver
      // searches take.
      String key = RemoteCallKeyConstructor.construct(incoming.remoteCallKey);
      TransactionViewData newRecord = null;
      try {
        newRecord = xviewService.searchCallerByRemoteCallKey(incoming.callerDomainId, stime, key);
      } catch(DataServerDownException e) {
        LogUtil.error(e);
      }
      if(newRecord != null && !result.containsKey(newRecord.id)) {
        searchRelatedTransactionData(incoming.callerDomainId, stime, etime, newRecord, result, limit);
      }
    }
    if(outgoings != null) {
      for(int i = 0; i < outgoings.size(); i++) {
        OutgoingRemoteCallInfoRawData info = outgoings.get(i);
        long tmpSeq = info.remoteCallKeyOrZero;
        short tmpSid = info.receiverSidOrZero;
        // A zero key or zero receiver sid gives nothing to look up, so that outgoing call is
        // skipped.
        if(tmpSeq != 0 && tmpSid != 0 && DataServerConnectionManager.hasAliveSession(tmpSid)) {
          String key = RemoteCallKeyConstructor.construct(tmpSeq);
          TransactionViewData newRecord = null;
          try {
            newRecord = xviewService.searchReceiverByRemoteCallKey(tmpSid, stime, key);
          } catch(DataServerDownException e) {
            LogUtil.error(e);
          }
          if(newRecord != null && !result.containsKey(newRecord.id)) {
            searchRelatedTransactionData(tmpSid, stime, etime, newRecord, result, limit);
          }
        }
      }
    }
  }

  /**
   * Takes txid before the time range, while xviewService.searchByTxid takes the range first.
   */
  private TransactionViewData findByTxid(short sid, long txid, long stime, long etime) throws DataServerException {
    return xviewService.searchByTxid(sid, stime, etime, txid);
  }

  /**
   * Callers read "piData", a PiData array or null, and "resultCode", a Byte, from the returned
   * map.
   */
  private Map<String, Object> findProfile(short sid, long txid, long stime, long etime) throws DataServerException {
    return xviewService.getProfileV2(sid, stime, etime, txid);
  }
  /**
   * Builds plain or markup text for one transaction's profile within a character budget and
   * returns the text, the budget left under "limit" and the profile's resultCode. Plain text
   * starts with a header of the point's details in the user's language, and its length is charged
   * first. Example: a limit of 5,242,880 and an 800-character header leave 5,242,080 for
   * ProfileBuilder. With no profile the text is empty and the budget is unchanged.
   */
  private Map<String, Object> getProfileText(short sid, long txid, long stime, long etime,
                                             TransactionViewData point, boolean isMarkup, int limit, LoginUser user) throws DataServerException {
    Map<String, Object> result = new HashMap<String, Object>();
    StringBuilder texts = new StringBuilder();
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    if(profiles != null) {
      PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, point.xtype);
      if(!isMarkup) {
        String head = ProfileBuilder.buildHead(new XViewPointRecordHelper(servletContext).getDetail(sid, point), user.getLanguage());
        texts.append(head);
        limit -= head.length();
      }
      if(piDataFormat != null) {
        Map<String, Object> map =
            ProfileBuilder.build(point, piDataFormat, isMarkup, limit, user.checkPermission(PermissionDef.SQL_BIND_VARIABLE));
        // The returned limit is what ProfileBuilder reports after its own text, and can reach zero
        // or below when the budget ran out.
        limit = (Integer) map.get("limit");
        texts.append((String) map.get("text"));
      }
    }
    result.put("text", texts.toString());
    result.put("limit", limit);
    result.put("resultCode", profileInfo.get("resultCode"));
    return result;
  }

  /**
   * Renders the "xview/pointListResult" view with the point's details and the markup profile;
   * result codes 5, 2, 3 and 4 each add their own messageCode attribute, and any other code adds
   * none.
   */
  @RequestMapping(value = "/profile", method = {RequestMethod.GET, RequestMethod.POST})
  public String searchProfile(
      @RequestParam short sid,
      @RequestParam long txid,
      @RequestParam long stime,
      @RequestParam long etime,
      ModelMap model,
      HttpServletRequest request) throws DataServerException {
    LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
    TransactionViewData point = findByTxid(sid, txid, stime, etime);
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    // resultCode must be present as a Byte; unboxing fails otherwise.
    byte code = (Byte) profileInfo.get("resultCode");
    if(point != null && profiles != null) {
      PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, point.xtype);
      model.addAttribute("point", new XViewPointRecordHelper(this.servletContext).getDetail(sid, point));
      if(piDataFormat != null) {
        Map<String, Object> profileBuild = ProfileBuilder.build(
            point, piDataFormat, true, PROFILE_MAX_SIZE,
            loginUser.checkPermission(PermissionDef.SQL_BIND_VARIABLE));
        model.addAttribute("profile", profileBuild.get("text"));
      }
    }
    if(code == 5) {
      model.addAttribute("messageCode", "M0258");
    } else if(code == 2) {
      model.addAttribute("messageCode", "M0314");
    } else if(code == 3) {
      model.addAttribute("messageCode", "M0315");
    } else if(code == 4) {
      model.addAttribute("messageCode", "M0316");
    }
    return "xview/pointListResult";
  }
  /**
   * Plain-text export of one profile; when the budget was used up (limit at or below 0), a banner
   * with message M0306 in the user's language is placed before the text. Returns an empty body
   * when the txid is not found.
   */
  @RequestMapping(value = "/profile/text", method = RequestMethod.POST)
  public
  @ResponseBody String exportProfileText(
      @RequestParam short sid,
      @RequestParam long stime,
      @RequestParam long etime,
      @RequestParam long txid,
      HttpServletRequest request, HttpServletResponse response) throws IOException, DataServerException {
    LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
    TransactionViewData point = findByTxid(sid, txid, stime, etime);
    StringBuilder pre_texts = new StringBuilder();
    if(point != null) {
      Map<String, Object> map = getProfileText(sid, txid, stime, etime, point,
          false, PROFILE_MAX_SIZE, loginUser);
      int limit = (Integer) map.get("limit");
      String text = (String) map.get("text");
      if(limit <= 0) {
        pre_texts.append("\r\n---------------------------------------------------------------------------------------------------------------------");
        pre_texts.append("\r\n" + I18nManager.get(loginUser.getLanguage(), "M0306"));
        pre_texts.append("\r\n---------------------------------------------------------------------------------------------------------------------");
        pre_texts.append("\n\n\n");
      }
      return pre_texts.toString() + text;
    } else {
      return "";
    }
  }

  /**
   * Exports many profiles as one text: the request arrays are cut to TRANSACTION_MAX_COUNT, the
   * txids are grouped by domain, each domain's records are fetched and indexed by id, and profile
   * texts are appended in request order while the shared budget lasts. Example: with 12,000 txids
   * only the first 10,000 are used, the header still reads "Total Transaction : 12000", and if the
   * budget runs out after 37 profiles the banner reads "37 / 12000" followed by message M0307.
   */
  @RequestMapping(value = "/profile/texts", method = RequestMethod.POST)
  public
  @ResponseBody String exportProfileTexts(
      @RequestParam short[] sids,
      @RequestParam long[] txids,
      @RequestParam long stime,
      @RequestParam long etime,
      HttpServletRequest request, HttpServletResponse response) throws IOException, DataServerException, ExecutionException, InterruptedException {
    LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
    StringBuilder pre_texts = new StringBuilder();
    StringBuilder texts = new StringBuilder();
    // sids must be at least as long as the cut txid count, or arraycopy throws
    // IndexOutOfBoundsException.
    int txid_limit = (txids.length > TRANSACTION_MAX_COUNT ? TRANSACTION_MAX_COUNT : txids.length);
    short[] newSids = new short[txid_limit];
    long[] newTxids = new long[txid_limit];
    System.arraycopy(sids, 0, newSids, 0, txid_limit);
    System.arraycopy(txids, 0, newTxids, 0, txid_limit);
    Map<Short, List<Long>> transactionMap = new HashMap<Short, List<Long>>();
    for(int i = 0; i < newTxids.length; i++) {
      short sid = newSids[i];
      // Grouping uses a HashMap, so the order in which domains are handled is not fixed.
      if(!transactionMap.containsKey(sid)) transactionMap.put(sid, new ArrayList<Long>());
      List<Long> list = transactionMap.get(sid);
      list.add(newTxids[i]);
    }
    Iterator<Short> iter = transactionMap.keySet().iterator();
    int limit = PROFILES_MAX_SIZE;
    int break_index = 0;
    while(iter.hasNext()) {
      short sid = iter.next();
      // Every selected txid is passed for each domain; only the records that domain returns end up
      // in cache_records.
      List<TransactionViewData> records = (List) xviewService.searchKeys(sid, stime, etime, newTxids).get();
      Map<Long, TransactionViewData> cache_records = new HashMap<Long, TransactionViewData>();
      for(int i = 0; i < records.size(); i++) {
        TransactionViewData point = records.get(i);
        cache_records.put(point.id, point);
      }
      for(int i = 0; i < txid_limit; i++) {
        // The budget is shared by all domains: once it goes negative the inner loop breaks at once
        // for this domain and for each one after it.
        if(limit < 0) {
          break;
        }
        TransactionViewData point = cache_records.get(txids[i]);
        if(point != null) {
          Map<String, Object> map = getProfileText(sid, point.id, stime, etime, point, false, limit, loginUser);
          limit = (Integer) map.get("limit");
          texts.append((String) map.get("text"));
          // break_index counts the profiles actually appended and is printed in the banner when
          // the budget ran out.
          break_index++;
          texts.append("\n\n\n\n\n");
        }
      }
    }
    pre_texts.append("\r\n---------------------------------------------------------------------------------------------------------------------");
    pre_texts.append("\r\nTotal Transaction : " + txids.length);
    pre_texts.append("\r\n---------------------------------------------------------------------------------------------------------------------");
    if(limit <= 0) {
      pre_texts.append("\r\n" + break_index + " / " + txids.length + " " + I18nManager.get(loginUser.getLanguage(), "M0307"));
      pre_texts.append("\r\n---------------------------------------------------------------------------------------------------------------------");
    }
    pre_texts.append("\n\n\n\n\n");
    return pre_texts.toString() + texts.toString();
  }

  /**
   * Splits one transaction's profile into method, SQL and transaction time components.
   * ServerTimeComponentConstructor fills the three lists, entries flagged auto are dropped from
   * the method list, and each list gets a total. Only the result code is returned when the point
   * or profile is missing.
   */
  @RequestMapping(value = "/profile/serverTimeComponent", params = "format=json")
  public
  @ResponseBody Map<String, Object> serverTimeComponent(
      @RequestParam short sid,
      @RequestParam(required = true) long stime,
      @RequestParam(required = true) long etime,
      @RequestParam(required = true) long txid) throws DataServerException {
    Map<String, Object> result = new HashMap<String, Object>();
    TransactionViewData point = findByTxid(sid, txid, stime, etime);
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    byte resultCode = (Byte) profileInfo.get("resultCode");
    if(point != null && profiles != null) {
      List<ServerTimeComponentValue> methodList = new ArrayList<ServerTimeComponentValue>();
      List<ServerTimeComponentValue> filteredMethodList = new ArrayList<ServerTimeComponentValue>();
      List<ServerTimeComponentValue> sqlList = new ArrayList<ServerTimeComponentValue>();
      List<ServerTimeComponentValue> txList = new ArrayList<ServerTimeComponentValue>();
      // Maps method name patterns to API display names, keeping only the settings for this
      // transaction's language.
      Map<StarPatternMatch, String> apiMap = this.getApiMap(sid, LanguageTypeFromXType.toLanguageType(point.xtype));
      // Text lookups are limited to the texts the profile entries refer to, read at the point's
      // collect time.
      Map<Integer, String> textMap = TextInProfiles.createRelevantTextMap(this.textDataService, sid, point.collectTime, profiles);
      byte lang = LanguageTypeFromXType.toLanguageType(point.xtype);
      ServerTimeComponentConstructor.construct(lang, profiles, textMap, apiMap, methodList, sqlList, txList, point.xtype);

      for(int i = 0; i < methodList.size(); i++) {
        ServerTimeComponentValue value = methodList.get(i);
        if(!value.isAuto()) filteredMethodList.add(value);
      }
      // The method total sums methodTime while the SQL and transaction totals sum totalTime; see
      // calcTotalTime.
      result.put("methodTotalTime", calcTotalTime(filteredMethodList, true));
      result.put("methodList", filteredMethodList);
      result.put("sqlTotalTime", calcTotalTime(sqlList, false));
      result.put("sqlList", sqlList);
      result.put("txTotalTime", calcTotalTime(txList, false));
      result.put("txList", txList);
    }
    result.put("resultCode", resultCode);
    return result;
  }
  /**
   * Lists the SQL statements in one profile, one row per type 48 entry with its key, time, text
   * and inline parameters. Bound parameters are added only when the user holds SQL_BIND_VARIABLE,
   * so the key is absent otherwise.
   */
  @RequestMapping(value = "/profile/serverTimeComponent/sqls", params = "format=json")
  public
  @ResponseBody Map<String, Object> serverTimeComponentSqlList(
          @RequestParam short sid,
          @RequestParam(required = true) long stime,
          @RequestParam(required = true) long etime,
          @RequestParam(required = true) long txid,
          WebRequest request) throws DataServerException {
    LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
    boolean is_sql_params = user.checkPermission(PermissionDef.SQL_BIND_VARIABLE);
    Map<String, Object> result = new HashMap<String, Object>();
    List<Map<String, Object>> sqls = new ArrayList<Map<String, Object>>();
    TransactionViewData point = findByTxid(sid, txid, stime, etime);
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    byte resultCode = (Byte) profileInfo.get("resultCode");
    if(point != null && profiles != null) {
      PiDataFormat[] piDataFormat = xviewService.formatProfile(sid, stime, etime, profiles, point.xtype);
      byte languageType = LanguageTypeFromXType.toLanguageType(point.xtype);
      if(piDataFormat != null) {
        for (int i = 0; i < piDataFormat.length; i++) {
          if(piDataFormat[i].getData().type == 48) {
            Map<String, Object> map = new HashMap<String, Object>();
            PiSqlFormat format = (PiSqlFormat) piDataFormat[i];
            PiSql data = format.getData();
            String sql = format.getKeyValue();
            InlineParameter[] inlineParams = data.getInlineParametersOrNull(sql, languageType);
            BoundParameter[] boundParams = null;
            // Pads the index to four digits: idx 7 becomes "0007", while 12345 stays "12345".
            map.put("no", String.format("%1$04d", data.idx));
            map.put("sql", sql);
            map.put("sqlKey", data.key);
            map.put("sherpaOracleInstanceName", data.sherpaOracleInstanceName);
            map.put("sherpaOracleSequence", data.sherpaOracleSequence);
            map.put("time", data.time);
            map.put("sqlInlineParameters", inlineParams);
            if(is_sql_params) {
              boundParams = data.getBoundParametersOrNull(sql, languageType);
              map.put("sqlBoundParameters", boundParams);
            }
            sqls.add(map);
          }
        }
      }
    }
    result.put("list", sqls);
    result.put("resultCode", resultCode);
    return result;
  }
  /**
   * Reads the browser-side timings and the ajax calls of one transaction from the map that
   * searchByTxidClient returns; when there is no "ajaxCallInfo" table, ajaxCallList is empty.
   */
  @RequestMapping(value = "/profile/clientTimeComponent", params = "format=json")
  public
  @ResponseBody Map<String, Object> clientTimeComponent(
      @RequestParam short sid,
      @RequestParam(required = true) long stime,
      @RequestParam(required = true) long etime,
      @RequestParam(required = true) long txid) throws DataServerException {
    Map<String, Object> result = new HashMap<String, Object>();
    TMAP tmpData = xviewService.searchByTxidClient(sid, stime, etime, txid);
    TABLE ajaxCallInfo = (TABLE) tmpData.get("ajaxCallInfo");
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    if(ajaxCallInfo != null) {
      TableHelper helper = new TableHelper(ajaxCallInfo);
      int max = helper.size();
      for (int i = 0; i < max; i++) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("url", helper.stringValue(i, "url"));
        // The txid is sent as a decimal string rather than a number.
        map.put("txIdOrZero", Long.toString(helper.longValue(i, "txIdOrZero")));
        map.put("startTime", helper.intValue(i, "startTime"));
        map.put("endTimeOrNegativeOne", helper.intValue(i, "endTimeOrNegativeOne"));
        list.add(map);
      }
    }
    result.put("domTime", tmpData.intValue("domTime"));
    result.put("networkTime", tmpData.intValue("networkTime"));
    result.put("renderTime", tmpData.intValue("renderTime"));
    result.put("ajaxCallList", list);
    return result;
  }
  /**
   * Adds either methodTime or totalTime over the list: method values of 5 and 7 give 12 in method
   * mode, while the other mode adds their totalTime values instead.
   */
  private static int calcTotalTime(List<ServerTimeComponentValue> list, boolean isMethod) {
    int total = 0;
    for(ServerTimeComponentValue v : list) {
      if(isMethod) {
        total += v.methodTime;
      } else {
        total += v.totalTime;
      }
    }
    return total;
  }

  /**
   * Builds a timeline for one transaction: a profile node map and its root, a call tree from the
   * root, then timeline items, each turned into a map. The list is empty when the profile or the
   * root is missing.
   */
  @RequestMapping(value = "/profile/timeline", params = "format=json")
  public @ResponseBody Map<String, Object> timeline(
      @RequestParam short sid,
      @RequestParam(required = true) long stime,
      @RequestParam(required = true) long etime,
      @RequestParam(required = true) long txid, ModelMap model) throws DataServerException {
    Map<String, Object> info = new HashMap<String, Object>();
    List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
    TransactionViewData point = findByTxid(sid, txid, stime, etime);
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    byte resultCode = (Byte) profileInfo.get("resultCode");
    if(point != null && profiles != null) {
      Map<StarPatternMatch, String> apiMap = this.getApiMap(sid, LanguageTypeFromXType.toLanguageType(point.xtype));
      // The node map and its root must come from the same profiles; a null root skips the call
      // tree and leaves the list empty.
      Map<Integer, ProfileNode> nodeMap = ProfileNodeConstructor.constructMap(profiles, null);
      ProfileNode profileRoot = ProfileNodeConstructor.getRoot(nodeMap, null);
      if(profileRoot != null) {
        CallTreeNode callTree = CallTreeConstructor.construct(sid, this.textDataService, point, profiles, apiMap, profileRoot, new INT(0));
        List<TimeLineConstructorByCallTree.TimeLineItem> result = TimeLineConstructorByCallTree.construct(callTree);
        for (TimeLineConstructorByCallTree.TimeLineItem item : result) {
          r.add(createTimeLineMap(item));
        }
      }
    }
    info.put("resultCode", resultCode);
    info.put("list", profiles == null ? Collections.EMPTY_LIST : r);
    return info;
  }
  /**
   * Turns one timeline item into a map for the response; matching nodes are reduced to their node
   * keys, the same keys the call-tree rows carry as "nodeKey", so the two views can be matched up.
   */
  public static HashMap<String, Object> createTimeLineMap(TimeLineConstructorByCallTree.TimeLineItem item) {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("type", item.timeLineType);
    map.put("stime", item.stime);
    map.put("etime", item.etime);
    Set<Integer> matchingNodeKeyList = new HashSet<Integer>();
    for(CallTreeNode node : item.matchingNodeList) matchingNodeKeyList.add(node.nodeKey);
    map.put("matchingCallTreeNodeKeyList", matchingNodeKeyList);
    map.put("passingCallTreeNodeKeyList", item.passingNodeKeyList);
    map.put("startProfileIndexInPlainText", item.startProfileIndexOrNegativeOne);
    map.put("endProfileIndexInPlainText", item.endProfileIndexOrNegativeOne);
    return map;
  }

  /**
   * Returns the transaction's call tree flattened into rows in preorder. zeroFilter is passed as
   * includeZeroTimeMethod, so true keeps zero-time METHOD rows and false drops them; profileFilter
   * is passed as includeNotProfiled, so true keeps NOT_PROFILED rows.
   */
  @RequestMapping(value = "/profile/calltree", params = "format=json")
  public @ResponseBody Map<String, Object> profileCallTree(
          @RequestParam short sid,
          @RequestParam(required = true) long stime,
          @RequestParam(required = true) long etime,
          @RequestParam(required = true) long txid,
          @RequestParam(required = false, defaultValue = "true") boolean zeroFilter,
          @RequestParam(required = false, defaultValue = "true") boolean profileFilter,
          WebRequest request
  ) throws DataServerException {
    LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
    Map<String, Object> info = new HashMap<String, Object>();
    List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
    TransactionViewData point = findByTxid(sid, txid, stime, etime);
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    byte resultCode = (Byte) profileInfo.get("resultCode");
    if(point != null && profiles != null) {
      Map<StarPatternMatch, String> apiMap = this.getApiMap(sid, LanguageTypeFromXType.toLanguageType(point.xtype));
      Map<Integer, ProfileNode> nodeMap = ProfileNodeConstructor.constructMap(profiles, null);
      ProfileNode root = ProfileNodeConstructor.getRoot(nodeMap, null);
      if(root != null) {
        CallTreeNode callTree = CallTreeConstructor.construct(sid, this.textDataService, point, profiles, apiMap, root, new INT(0));
        constructTreeIndexedTableRecursively(callTree, "0", r, zeroFilter, profileFilter);
        // Without SQL_BIND_VARIABLE, bound parameters are removed from every SQL row after the
        // tree is flattened; each row is the node's own data map, so the removal changes the
        // tree's data too.
        if(!user.checkPermission(PermissionDef.SQL_BIND_VARIABLE)) {
          for (int i = 0; i < r.size(); i++) {
            Map<String, Object> row = r.get(i);
            String iconType = (String) row.get("iconType");
            // Every row must have a non-null iconType, since equals is called on it.
            if (iconType.equals("SQL")) row.remove("sqlBoundParameters");
          }
        }
      }
    }
    info.put("resultCode", resultCode);
    info.put("list", profiles == null ? Collections.EMPTY_LIST : r);
    return info;
  }
  /**
   * Appends the node's own data map as a row, tags it with nodeKey, treeIndex, leaf and
   * profileIndex, then recurses into the children that pass the filters. The root is "0" and
   * children get "0.0", "0.1" and so on; numbering counts only kept children, and a skipped
   * child's whole subtree is left out. Example: children [zero-time METHOD, SQL, METHOD] with
   * zero-time methods excluded give the SQL node "0.0" and the last method "0.1".
   */
  protected static void constructTreeIndexedTableRecursively(CallTreeNode node, String treeIndex,
                                                             List<Map<String, Object>> result, boolean includeZeroTimeMethod, boolean includeNotProfiled) {
    Map<String, Object> data = node.data;
    data.put("nodeKey", node.nodeKey);
    data.put("treeIndex", treeIndex);
    data.put("leaf", node.children.isEmpty());
    data.put("profileIndex", node.profileIndexOrNegativeOne);
    result.add(data);
    int index = 0;
    for(CallTreeNode child : node.children) {
      // Each child's data must hold an Integer "time" and a String "iconType", or the cast or
      // unboxing fails.
      int time = (Integer)child.data.get("time");
      String iconType = (String)child.data.get("iconType");
      if((!includeZeroTimeMethod && iconType.equals("METHOD") && time == 0) || (!includeNotProfiled && iconType.equals("NOT_PROFILED"))) {
        continue;
      }
      constructTreeIndexedTableRecursively(child, treeIndex + "." + index++, result, includeZeroTimeMethod, includeNotProfiled);
    }
  }

  /**
   * Reads the domain's API settings and keeps only those for languageType, keyed by a
   * StarPatternMatch built from methodPattern and mapped to apiName.
   */
  private Map<StarPatternMatch, String> getApiMap(short sid, byte languageType) throws DataServerException {
    Map<StarPatternMatch, String> res = new HashMap<StarPatternMatch, String>();
    TLIST list = xviewService.getApiSettingList(sid);
    for(int i = 0 ; i < list.size();i++){
      TMAP map = (TMAP)list.get(i);
      if(StrictMap.getByte(map,"languageType")==languageType) {
        String method = StrictMap.getString(map, "methodPattern");
        String name = StrictMap.getString(map, "apiName");
        res.put(new StarPatternMatch(method), name);
      }
    }
    return res;
  }

  /**
   * Describes one stored capture setting and the method's signature. The language comes from xtype
   * when xtype is non-zero, otherwise from langType. Types 1 and 8 fill useReturnForExtraction and
   * parameterIndexForExtraction, while types 3 and 4 return the service map unchanged, so each
   * value is read from the capture key first and the extraction key second.
   */
  @RequestMapping(value = "/profile/calltree/get", params = "format=json")
  public @ResponseBody Map<String, Object> profileCallTreeGet(
          @RequestParam short sid,
          @RequestParam(required = true) short type,
          @RequestParam(required = true) String method,
          @RequestParam(required = false, defaultValue = "0") byte xtype,
          @RequestParam(required = false, defaultValue = "0") byte langType
  ) throws DataServerException {
    byte languageType = 0x00;
    FullMethodDescriptionParser parser = null;
    if(xtype != 0x00) {
      languageType = LanguageTypeFromXType.toLanguageType(xtype);
      parser = FullMethodDescriptionParserFactory.getInstanceByXType(xtype);
    } else {
      languageType = langType;
      parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
    }
    Map<String, Object> map = new HashMap<String, Object>();
    Map<String, Object> profile = this.getProfile(type, sid, languageType, method);
    map.put("languageType", languageType);
    // The profile is null for types 1 and 8 when nothing is stored, or when the GUID or user-id
    // service returns null; the signature fields are added in any case.
    if(profile != null) {
      map.put("description", profile.get("fullMethodDescription"));
      map.put("insList", profile.get("appliedInstanceOidList"));
      if(profile.get("captureReturn") != null) {
        map.put("returnValue", profile.get("captureReturn"));
      } else {
        map.put("returnValue", profile.get("useReturnForExtraction"));
      }
      if(profile.get("parameterIndexToCapture") != null) {
        map.put("indexList", profile.get("parameterIndexToCapture"));
      } else {
        map.put("indexList", profile.get("parameterIndexForExtraction"));
      }
    }
    map.put("params", new STRING(parser.getAllParameterDescription(method, false)));
    map.put("retType", parser.getReturnTypeDescription(method, ""));
    map.put("retActive", parser.isReturnCapturable(method));
    return map;
  }
  /**
   * Reads a method capture setting together with its signature; Java descriptions are checked
   * first, and other languages are never marked as errors. isError appears only when a setting
   * exists, and the signature fields are left out when the description is invalid.
   */
  @RequestMapping(value = "/profile/calltree/get/method", params = "format=json")
  public @ResponseBody Map<String, Object> profileCallTreeGetMethod(
          @RequestParam short sid,
          @RequestParam(required = true) String method,
          @RequestParam(required = true) byte langType
  ) throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    Map<String, Object> profile = xviewService.getTargetMethodProfile(sid, false, (byte) 1, method, langType);
    boolean isError = langType == LanguageTypeDef.JAVA ? !JavaDescriptionValidator.validate(method) : false;
    if(profile != null) {
      map.put("insList", profile.get("appliedInstanceOidList"));
      map.put("indexList", profile.get("parameterIndexToCaptureOrEmpty"));
      map.put("returnValue", profile.get("captureReturnOrFalse"));
      map.put("isError", isError);
    }
    if(!isError) {
      FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(langType);
      map.put("params", new STRING(parser.getAllParameterDescription(method, false)));
      map.put("retType", parser.getReturnTypeDescription(method, ""));
      map.put("retActive", parser.isReturnCapturable(method));
    }
    return map;
  }

  /**
   * Lists the stored GUID (type 3) or user-id (type 4) settings. listProfile gives null for any
   * other type, so the size call below fails. Each description without '*' gets a readable
   * "package.Class.method(params)" in "method", a parse failure is logged and the row kept without
   * it, and rows are sorted by description.
   */
  @RequestMapping(value = "/profile/calltree/list", params = "format=json")
  public @ResponseBody Map<String, Object> profileCallTreeList(
      @RequestParam short sid,
      @RequestParam(required = true) short type
  ) throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    List<Object> profileList = listProfile(type, sid);
    for(int i = 0; i < profileList.size(); i++) {
      Map<String, Object> data = (HashMap<String, Object>)profileList.get(i);
      // languageType arrives as a string, is parsed to a byte and is written back as a byte at the
      // end of the loop.
      byte languageType = Byte.parseByte((String)data.get("languageType"));
      String desc = (String)data.get("fullMethodDescription");
      if(!desc.contains("*")) {
        try {
          FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
          data.put("method", parser.getPackageName(desc, "") + "." + parser.getSimpleClassName(desc, "") + "." + parser.getMethodName(desc) + parser.getAllParameterDescription(desc, true));
        } catch(Exception e) {
          LoggerFactory.getLogger(getClass()).error("Contact Dana ARB-1019 : " + desc);
        }
      }
      data.put("languageType", languageType);
      result.add(data);
    }
    Collections.sort(result, new Comparator<Map<String, Object>>() {
      @Override
      public int compare(Map<String, Object> o1, Map<String, Object> o2) {
        String key1 = (String)o1.get("fullMethodDescription");
        String key2 = (String)o2.get("fullMethodDescription");
        return key1.compareTo(key2);
      }
    });
    map.put("list", result);
    return map;
  }
  /**
   * Lists the target method settings; only rows whose type is 1 get a readable "method" entry, and
   * a parse failure is logged with the row still kept.
   */
  @RequestMapping(value = "/profile/calltree/list/method", params = "format=json")
  public @ResponseBody Map<String, Object> profileCallTreeListMethod(
          @RequestParam short sid,
          @RequestParam boolean ignore
  ) throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    List<Object> profileList = xviewService.listTargetMethodProfile(sid, ignore);
    for(int i = 0; i < profileList.size(); i++) {
      Map<String, Object> data = (HashMap<String, Object>)profileList.get(i);
      byte languageType = Byte.parseByte((String)data.get("languageTypeOrZero"));
      byte type = Byte.parseByte((String)data.get("type"));
      String text = (String)data.get("text");
      if(type == 1) {
        try {
          FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
          data.put("method", parser.getPackageName(text, "") + "." + parser.getSimpleClassName(text, "") + "." + parser.getMethodName(text) + parser.getAllParameterDescription(text, true));
        } catch(Exception e) {
          LoggerFactory.getLogger(getClass()).error("Contact Dana ARB-1019 : " + text);
        }
      }
      result.add(data);
    }
    map.put("list", result);
    return map;
  }

  /**
   * isActive stores the setting, with missing index or instance arrays sent as empty arrays, and
   * false removes it. The handler always answers true, and service failures come back as
   * exceptions.
   */
  @RequestMapping(value = "/profile/calltree/set", params = "format=json", method = RequestMethod.POST)
  public @ResponseBody boolean profileCallTreeSet(
          @RequestParam short sid,
          @RequestParam(required = true) short type,
          @RequestParam(required = true) String method,
          @RequestParam(required = true) boolean isActive,
          @RequestParam(required = true) boolean retStatus,
          @RequestParam(required = true) byte languageType,
          @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex,
          @RequestParam(required = false, value = "insList[]") int[] insList
  ) throws DataServerException {
    if(isActive) {
      int[] params = new int[0];
      int[] insts = new int[0];
      if(paramIndex != null) params = paramIndex;
      if(insList != null) insts = insList;
      setProfile(type, sid, languageType, method, retStatus, params, insts);
    } else {
      removeProfile(type, sid, languageType, method);
    }
    return true;
  }
  /**
   * Stores or removes a target method setting and returns the service's own result; missing arrays
   * are sent as empty arrays.
   */
  @RequestMapping(value = "/profile/calltree/set/method", params = "format=json", method = RequestMethod.POST)
  public @ResponseBody boolean profileCallTreeSetMethod(
          @RequestParam short sid,
          @RequestParam boolean ignore,
          @RequestParam byte type,
          @RequestParam String method,
          @RequestParam boolean isActive,
          @RequestParam(required = false, defaultValue = "false") boolean retStatus,
          @RequestParam(required = false, value = "paramIndex[]") int[] paramIndex,
          @RequestParam(required = false, value = "insList[]") int[] insList,
          @RequestParam(required = false, value = "methodList[]") String[] methodList,
          @RequestParam(required = false, defaultValue = "0") byte langType
  ) throws DataServerException {
    if(isActive) {
      int[] tmpParamIndex = new int[0];
      int[] tmpInsList = new int[0];
      String[] tmpMethodList = new String[0];
      if(paramIndex != null) tmpParamIndex = paramIndex;
      if(insList != null) tmpInsList = insList;
      if(methodList != null) tmpMethodList = methodList;
      return xviewService.setTargetMethodProfile(sid, ignore, type, method, langType, retStatus, tmpParamIndex, tmpInsList, tmpMethodList);
    } else {
      return xviewService.removeTargetMethodProfile(sid, ignore, type, method, langType);
    }
  }

  /**
   * Type 3 lists GUID settings and type 4 lists user-id settings; any other type returns null.
   */
  private List<Object> listProfile(short type, short sid) throws DataServerException {
    List<Object> list = null;
    if(type == 3) {
      list = xviewService.listTargetGuidProfile(sid);
    } else if(type == 4) {
      list = xviewService.listTargetUserIdProfile(sid);
    }
    return list;
  }
  /**
   * Selects the lookup by type: 1 and 8 read method settings with the second argument false and
   * true, 2 reads the external call start point, 3 the GUID setting and 4 the user-id setting.
   * Types 1, 2 and 8 copy the service keys into the names profileCallTreeGet reads, and types 1
   * and 8 return null when nothing is stored. Any other type gives an empty map.
   */
  private Map<String, Object> getProfile(short type, short sid, byte languageType, String method) throws DataServerException {
    Map<String, Object> map = new HashMap<String, Object>();
    if(type == 1) {
      Map<String, Object> tmpMap = xviewService.getTargetMethodProfile(sid, false, (byte) 1, method, languageType);
      if(tmpMap == null) return null;
      map.put("languageType", tmpMap.get("languageTypeOrZero"));
      map.put("fullMethodDescription", tmpMap.get("text"));
      map.put("parameterIndexForExtraction", tmpMap.get("parameterIndexToCaptureOrEmpty"));
      map.put("useReturnForExtraction", tmpMap.get("captureReturnOrFalse"));
      map.put("appliedInstanceOidList", tmpMap.get("appliedInstanceOidList"));
    } else if(type == 2) {
      Map<String, Object> tmpMap = profileService.getExternalCallStartPoint(sid, false, (byte) 1, method, languageType);
      map.put("languageType", tmpMap.get("languageTypeOrZero"));
      map.put("fullMethodDescription", tmpMap.get("text"));
      map.put("appliedInstanceOidList", tmpMap.get("appliedInstanceOidList"));
    } else if(type == 3) {
      map = xviewService.getTargetGuidProfile(sid, languageType, method);
    } else if(type == 4) {
      map = xviewService.getTargetUserIdProfile(sid, languageType, method);
    } else if(type == 8) {
      Map<String, Object> tmpMap = xviewService.getTargetMethodProfile(sid, true, (byte) 1, method, languageType);
      if(tmpMap == null) return null;
      map.put("languageType", tmpMap.get("languageTypeOrZero"));
      map.put("fullMethodDescription", tmpMap.get("text"));
      map.put("parameterIndexForExtraction", tmpMap.get("parameterIndexToCaptureOrEmpty"));
      map.put("useReturnForExtraction", tmpMap.get("captureReturnOrFalse"));
      map.put("appliedInstanceOidList", tmpMap.get("appliedInstanceOidList"));
    }
    return map;
  }
  /**
   * Uses the same type codes as getProfile; an unknown type changes nothing. Type 2 takes the
   * instance list before the return flag and parameter indexes, and types 1 and 8 send an empty
   * method list.
   */
  private void setProfile(short type, short sid, byte languageType, String method, boolean retStatus, int[] params, int[] insts) throws DataServerException {
    if(type == 1) {
      xviewService.setTargetMethodProfile(sid, false, (byte) 1, method, languageType, retStatus, params, insts, new String[0]);
    } else if(type == 2) {
      profileService.setExternalCallStartPoint(sid, false, (byte) 1, method, languageType, insts, new String[0], retStatus, params);
    } else if(type == 3) {
      xviewService.setTargetGuidProfile(sid, languageType, method, retStatus, params, insts);
    } else if(type == 4) {
      xviewService.setTargetUserIdProfile(sid, languageType, method, retStatus, params, insts);
    } else if(type == 8) {
      xviewService.setTargetMethodProfile(sid, true, (byte) 1, method, languageType, retStatus, params, insts, new String[0]);
    }
  }
  /**
   * Uses the same type codes as setProfile; an unknown type removes nothing.
   */
  private void removeProfile(short type, short sid, byte languageType, String method) throws DataServerException {
    if(type == 1) {
      xviewService.removeTargetMethodProfile(sid, false, (byte) 1, method, languageType);
    } else if(type == 2) {
      profileService.removeExternalCallStartPoint(sid, false, (byte) 1, method, languageType);
    } else if(type == 3) {
      xviewService.removeTargetGuidProfile(sid, languageType, method);
    } else if(type == 4) {
      xviewService.removeTargetUserIdProfile(sid, languageType, method);
    } else if(type == 8) {
      xviewService.removeTargetMethodProfile(sid, true, (byte) 1, method, languageType);
    }
  }

  // xview .api 관련 코드
  @RequestMapping(value = {"/profile/api/set"})
  public
  @ResponseBody boolean setProfileAPI(
          @RequestParam short sid,
          @RequestParam byte languageType,
          @RequestParam String methodPattern,
          @RequestParam String apiName
  ) throws DataServerException {
    // Stores a method pattern and API name for the language and returns the service's success
    // flag.
    return this.xviewService.setProfileAPI(sid, languageType, methodPattern, apiName);
  }

  @RequestMapping(value = {"/profile/api/remove"})
  public
  @ResponseBody boolean removeProfileAPI(
          @RequestParam short sid,
          @RequestParam byte languageType,
          @RequestParam String methodPattern
  ) throws DataServerException {
    // Removes the API name stored for this language and method pattern and returns the service's
    // result.
    return this.xviewService.removeProfileAPI(sid, languageType, methodPattern);
  }
  @RequestMapping(value = {"/profile/api/list"}, params = {"format=json"})
  public
  @ResponseBody List<Map<String, Object>> getProfileAPIList(
          @RequestParam short sid
  ) throws DataServerException {
    // Returns the domain's stored API name settings as the service lists them.
    return this.xviewService.getProfileAPIList(sid);
  }

  /**
   * Lists the socket entries of a profile (type -112, read as PiSocket); mode is the name for the
   * entry's xtype, and the other columns come from parsing the socket's text.
   */
  @RequestMapping(value = "/socket", params = "format=json")
  public @ResponseBody List<Map<String, Object>> getXViewSocketList(
      @RequestParam short sid,
      @RequestParam long txid,
      @RequestParam long stime,
      @RequestParam long etime) throws DataServerException {
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    List<PiData> data = this.getFilteredPiData(sid, txid, stime, etime, (byte) -112);
    for(int i = 0; i < data.size(); i++) {
      PiSocket socket = (PiSocket)data.get(i);
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("no", String.format("%1$04d", socket.idx));
      row.put("mode", BootClassDef.names.getName(socket.xtype));
      row.putAll(getSocketStringToMap(socket.name));
      result.add(row);
    }
    return result;
  }
  /**
   * Parses text such as "Socket[port=80,localport=5123]" into {port=80, localport=5123}: the first
   * 7 characters ("Socket[") and the final character are cut off, the rest is split on commas and
   * then on '='. A part that does not split into exactly two tokens, such as "key=", is dropped.
   * When the check fails, Assertion.check is called with a false condition and its message.
   */
  public static Map<String, String> getSocketStringToMap(String str) {
    Assertion.check(
        str.indexOf("Socket[") != -1 && str.lastIndexOf("]") != -1,
        "The string format received from the agent is different.The string format received from the agent is different.");
    Map<String, String> result = new HashMap<String, String>();
    String newStr = str.substring(7, str.length() - 1);

    StringTokenizer st1 = new StringTokenizer(newStr, ",");
    while(st1.hasMoreTokens()) {
      String val = st1.nextToken();
      StringTokenizer st2 = new StringTokenizer(val, "=");
      if (st2.countTokens() == 2) {
        result.put(st2.nextToken(), st2.nextToken());
      }
    }
    return result;
  }
  /**
   * Lists the file entries of a profile (type -128, read as PiFile) with their index, mode name
   * and file name.
   */
  @RequestMapping(value = "/file", params = "format=json")
  public @ResponseBody List<Map<String, Object>> getXViewFileList(
      @RequestParam short sid,
      @RequestParam long txid,
      @RequestParam long stime,
      @RequestParam long etime) throws DataServerException {
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    List<PiData> data = this.getFilteredPiData(sid, txid, stime, etime, (byte) -128);
    for(int i = 0; i < data.size(); i++) {
      PiFile file = (PiFile)data.get(i);
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("no", String.format("%1$04d", file.idx));
      row.put("mode", BootClassDef.names.getName(file.xtype));
      row.put("name", file.name);
      result.add(row);
    }
    return result;
  }
  /**
   * Merges plain messages (type 80, read as PiMessage) and DB messages (type 96, read as
   * PiDBMessage) into one list, with DB messages described the way the call tree shows them.
   */
  @RequestMapping(value = "/message", params = "format=json")
  public @ResponseBody List<Map<String, Object>> getXViewMessageList(
      @RequestParam short sid,
      @RequestParam long txid,
      @RequestParam long stime,
      @RequestParam long etime) throws DataServerException {
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    List<PiData> messages = this.getFilteredPiData(sid, txid, stime, etime, (byte) 80);
    // Each getFilteredPiData call loads the profile again, so this endpoint reads it twice.
    List<PiData> dbMessages = this.getFilteredPiData(sid, txid, stime, etime, (byte) 96);
    for(int i = 0; i < messages.size(); i++) {
      PiMessage message = (PiMessage)messages.get(i);
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("no", String.format("%1$04d", message.idx));
      row.put("message", message.message);
      result.add(row);
    }
    for(int i = 0; i < dbMessages.size(); i++) {
      PiDBMessage message = (PiDBMessage)dbMessages.get(i);
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("no", String.format("%1$04d", message.idx));
      row.put("message", PiDbMessageAction.constructCallTreeDescription(message));
      result.add(row);
    }
    // Sorting by the padded "no" string gives numeric order for indexes 0 through 9999.
    Collections.sort(result, new Comparator<Map<String, Object>>() {
      @Override
      public int compare(Map<String, Object> o1, Map<String, Object> o2) {
        String key1 = (String)o1.get("no");
        String key2 = (String)o2.get("no");
        return key1.compareTo(key2);
      }
    });
    return result;
  }

  /**
   * Returns the profile entries whose type byte equals type, in profile order; the list is empty
   * when there is no profile.
   */
  private List<PiData> getFilteredPiData(short sid, long txid, long stime, long etime, byte type) throws DataServerException {
    List<PiData> result = new ArrayList<PiData>();
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    if(profiles != null) {
      for(int i = 0; i < profiles.length; i++) {
        if(profiles[i].type == type) {
          result.add(profiles[i]);
        }
      }
    }
    return result;
  }

  @RequestMapping(value = "/error", params = "format=json")
  public @ResponseBody List<Map<String, Object>> getXViewErrorList(
      @RequestParam short sid,
      @RequestParam long txid,
      @RequestParam long stime,
      @RequestParam long etime,
      @RequestParam long time) throws DataServerException {
    // Passes the request on to the service and returns its error rows unchanged.
    return xviewService.getXViewErrorList(sid, txid, stime, etime, time);
  }

  @RequestMapping(value = "/error/detail", params = "format=json")
  public @ResponseBody String getXViewErrorMessage(
      @RequestParam short sid,
      @RequestParam int key,
      @RequestParam long stime,
      @RequestParam long etime) throws DataServerException {
    // key is the message text's hash, looked up as MESSAGE text within the time range.
    return this.textDataService.getTextV2(sid, stime, etime, key, TextTypeDef.MESSAGE);
  }

  /**
   * Counts the automatic stack traces for the transaction and finds the status message for oid in
   * the agent list the service returns for code 38. stackStatusMsg stays null when no row matches,
   * and the last matching row wins.
   */
  @RequestMapping(value = "/errorAndStackCount", params = "format=json")
  public @ResponseBody Map<String, Object> getErrorAndStackCount(
      @RequestParam short sid,
      @RequestParam int oid,
      @RequestParam long txid,
      @RequestParam long stime,
      @RequestParam long etime,
      @RequestParam long time) throws DataServerException {
    Map<String, Object> info = new HashMap<String, Object>();
    List<StackTraceViewData> stackList = this.dynamicProfileService.getAutoStacktraceContents(sid, oid, txid, time);
    List<Map<String, Object>> statusList = this.agentService.getOrderedAgentList(sid, (short) 38);
    info.put("stackCount", stackList.size());
    info.put("stackStatusMsg", null);
    for(int i = 0; i < statusList.size(); i++) {
      Map<String, Object> row = statusList.get(i);
      // Each agent row must carry an Integer "oid", or the unboxing fails.
      int targetOid = (Integer)row.get("oid");
      if(oid == targetOid) info.put("stackStatusMsg", row.get("statusMsg"));
    }
    return info;
  }
  /**
   * Counts a profile's socket (-112), file (-128) and message (80 and 96) entries, the same type
   * codes the socket, file and message endpoints filter on. Every count is 0 when the point or the
   * profile is missing.
   */
  @RequestMapping(value = "/remainingDataCount", params = "format=json")
  public @ResponseBody Map<String, Integer> getRemainingDataCount(
      @RequestParam short sid,
      @RequestParam int oid,
      @RequestParam long txid,
      @RequestParam long stime,
      @RequestParam long etime) throws DataServerException {
    Map<String, Integer> result = new HashMap<String, Integer>();
    int socketCount = 0;
    int fileCount = 0;
    int messageCount = 0;
    TransactionViewData point = this.findByTxid(sid, txid, stime, etime);
    Map<String, Object> profileInfo = findProfile(sid, txid, stime, etime);
    PiData[] profiles = (PiData[]) profileInfo.get("piData");
    if(point != null && profiles != null) {
      for(int i = 0; i < profiles.length; i++) {
        if(profiles[i].type == -112) {
          socketCount++;
        } else if(profiles[i].type == -128) {
          fileCount++;
        } else if(profiles[i].type == 80 || profiles[i].type == 96) {
          messageCount++;
        }
      }
    }
    result.put("socketCount", socketCount);
    result.put("fileCount", fileCount);
    result.put("messageCount", messageCount);
    return result;
  }

}
