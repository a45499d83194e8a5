/*
 * Forwards transaction and event data to loaded adapter plug-ins on background threads. On Spring
 * initialisation, registerInstance copies the injected services into static fields and fills four
 * static adapter lists: legacy ones named in configuration and current ones from ExtensionLoader.
 * This lets the static send methods work without a bean reference. Each send converts raw records
 * into JenniferModel objects enriched with domain and instance details, then starts one thread for
 * the legacy adapters and one for the current adapters, the latter limited to those with
 * registered extension info. The static services stay null until registerInstance has run.
 */
package com.draredor.view;

import jennifer.def.ErrorTypeDef;
import jennifer.def.LanguageTypeDef;
import jennifer.util.IpUtil;

import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.AdapterLoader;
import com.draredor.view.ExtensionLoader;
import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.ExtensionService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.adapter.JenniferAdapter;
import com.draredor.view.adapter.JenniferModel;
import com.draredor.view.adapter.model.JenniferEvent;
import com.draredor.view.adapter.model.JenniferInstanceInfo;
import com.draredor.view.adapter.model.JenniferTransaction;
import com.draredor.view.extension.def.AdapterTypeDef;
import com.draredor.view.extension.def.ExtensionTypeDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("adapterHandlerLegacy")
public class AdapterHandler {
  @Autowired
  private AgentService tmpAgentService;
  @Autowired
  private DomainService tmpDomainService;
  @Autowired
  private ExtensionService tmpExtensionService;
  private static AgentService agentService;
  private static DomainService domainService;
  private static ExtensionService extensionService;
  private static List<Object> oldEventAdapters = new ArrayList<Object>();
  private static List<Object> oldXviewAdapters = new ArrayList<Object>();
  private static List<Object> eventAdapters = new ArrayList<Object>();
  private static List<Object> xviewAdapters = new ArrayList<Object>();
  /**
   * Guards against a second bean instance loading plug-ins again and appending the same adapters
   * to the lists a second time.
   */
  private static boolean isInit = false;

  @PostConstruct
  public void registerInstance() {
  	if (isInit == false) {
  		agentService = tmpAgentService;
  		domainService = tmpDomainService;
  		extensionService = tmpExtensionService;
      if (ConfigValue.plugin_class_path != null) {
        AdapterLoader.loadPlugins(ConfigValue.plugin_class_path);
      }
      if (ConfigValue.job_class_path != null) {
        AdapterLoader.loadAdapters(ConfigValue.job_class_path);
      }
      if (ConfigValue.adapter_class_path != null) {
        AdapterLoader.loadAdapters(ConfigValue.adapter_class_path);
      }
      // Legacy adapters are loaded by class name only when AdapterLoader reports a jar was loaded;
      // the setting is a comma-separated list, so "a.A,b.B" yields two class names.
      if (AdapterLoader.isJarLoad && ConfigValue.adapter_xview_class_name != null) {
        String[] classList = ConfigValue.adapter_xview_class_name.split(",");
        oldXviewAdapters = AdapterLoader.loadClasses(classList, "X-View");
      }
      if (AdapterLoader.isJarLoad && ConfigValue.adapter_event_class_name != null) {
        String[] classList = ConfigValue.adapter_event_class_name.split(",");
        oldEventAdapters = AdapterLoader.loadClasses(classList, "EVENT");
      }
      // Event adapters come from the EVENT type and transaction adapters from the TRANSACTION
      // type, the latter feeding sendXViewData.
      eventAdapters.addAll(ExtensionLoader.getAdapters(AdapterTypeDef.EVENT));
      xviewAdapters.addAll(ExtensionLoader.getAdapters(AdapterTypeDef.TRANSACTION));
    	isInit = true;
  	}
  }

  public static void sendXViewData(short sid, long stime, ArrayList<TransactionViewData> records) {
    if (getXviewAdaptersSize() > 0) {
      // Only forward batches from the last ten seconds
      long time = System.currentTimeMillis() - 10000L;
      // With the clock at 100000 ms the cutoff is 90000, so a batch stamped 89999 is dropped
      // without any adapter being called.
      if (stime >= time) {
        JenniferTransaction[] pointList = new JenniferTransaction[records.size()];
        String domainName = domainService.get(sid).getShortName();
        Map<Integer, Map<String, Object>> sessionMap = null;
        try {
          // If the session lookup fails, an empty map is used so the batch is still sent, with
          // every record getting instance id 0 and an empty name.
          sessionMap = agentService.getSessionMapByOid(sid, (short) 1);
        } catch (DataServerException e) {
          LogUtil.error(e);
          sessionMap = new HashMap<Integer, Map<String, Object>>();
        }
        for (int i = 0; i < records.size(); i++) {
          JenniferTransaction point = new JenniferTransaction();
          TransactionViewData r = records.get(i);
          Map<String, Object> agent = sessionMap.get(r.instanceOid);
          // Records whose instanceOid has no session entry also get id 0 and an empty name.
          short agentId = agent != null ? ((Short) agent.get("instId")) : (short) 0;
          String agentName = agent != null ? (String) agent.get("shortName") : "";
          point.setDomainId(sid);
          point.setDomainName(domainName);
          point.setInstanceId(agentId);
          point.setInstanceName(agentName);
          point.setTxid(r.id);
          point.setGuid(r.guidOrNull != null ? new String(r.guidOrNull) : "");
          point.setClientIp(IpUtil.toString(r.ipAddressOrNull));
          point.setClientId(r.wmonidOrZero);
          point.setUserId(r.userIdOrNull);
          point.setNetworkTime(r.networkTimeOrZero);
          point.setFrontendTime(r.frontEndElapsedTimeOrZero);
          // Start time is end minus elapsed; an agent end of 5000 and an elapsed time of 1200 give
          // 3800.
          point.setStartTime((r.agentEndTime - r.elapsedTime));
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
        // Both threads get the same array, so all adapters see shared JenniferTransaction objects;
        // legacy adapters are not filtered.
        AdapterThread oldThread = new AdapterThread(oldXviewAdapters, pointList);
        AdapterThread thread = new AdapterThread(getFilteredAdapters(xviewAdapters), pointList);
        oldThread.start();
        thread.start();
      }
    }
  }

  public static void sendEventData(List<Map<String, Object>> events) {
    if (getEventAdaptersSize() > 0) {
      // The conversion may keep none of the events, in which case no thread is started.
      List<JenniferEvent> eventList = createEventModelData(events);
      if (eventList.size() > 0) {
        JenniferModel[] models = eventList.toArray(new JenniferEvent[eventList.size()]);
        AdapterThread oldThread = new AdapterThread(oldEventAdapters, models);
        AdapterThread thread = new AdapterThread(getFilteredAdapters(eventAdapters), models);
        oldThread.start();
        thread.start();
      }
    }
  }

  /**
   * The count includes current adapters that the extension filter may later exclude, so a positive
   * size does not guarantee that any adapter is called.
   */
  public static int getEventAdaptersSize() {
    return oldEventAdapters.size() + eventAdapters.size();
  }

  public static int getXviewAdaptersSize() {
    return oldXviewAdapters.size() + xviewAdapters.size();
  }

  /**
   * Builds one JenniferEvent per input map and returns only those flagged for both alert and
   * external notification. Two per-call caches limit service calls: instanceListMap holds the
   * formatted agent list per domain id, and instanceMap holds the matched instance info per
   * "sid:oid" key.
   */
  private static List<JenniferEvent> createEventModelData(List<Map<String, Object>> events) {
    List<JenniferEvent> eventList = new ArrayList<JenniferEvent>();
    Map<Short, List<Map<String, Object>>> instanceListMap = new HashMap<Short, List<Map<String, Object>>>();
    Map<String, JenniferInstanceInfo> instanceMap = new HashMap<String, JenniferInstanceInfo>();
    for (int i = 0; i < events.size(); i++) {
      JenniferEvent event = new JenniferEvent();
      Map<String, Object> map = events.get(i);

      short sid = (short) map.get("sid");
      int oid = (int) map.get("oid");

      JenniferInstanceInfo instanceInfo = null;
      if (instanceMap.containsKey(sid + ":" + oid)) {
        instanceInfo = instanceMap.get(sid + ":" + oid);
      } else {
        try {
	        List<Map<String, Object>> instanceList = null;
        	// A domain's agent list is fetched once per call; if the fetch throws, nothing is
        	// cached, so the next event of that domain tries again.
        	if (!instanceListMap.containsKey(sid)) {
            instanceList = new ViewFormatHelper().formatAgentToList(agentService.getAllList(sid), (short) 1);
            instanceListMap.put(sid, instanceList);
          } else {
            instanceList = instanceListMap.get(sid);
          }
          // When no agent matches the oid, nothing is cached and instanceInfo stays null, so the
          // event gets instance id 0 and null instance info, and later events with that key scan
          // the list again.
          for (int j = 0; j < instanceList.size(); j++) {
            Map<String, Object> instance = instanceList.get(j);
            if (oid == ((int) instance.get("oid"))) {
              instanceInfo = new JenniferInstanceInfo();
              instanceInfo.setInstanceId((short) instance.get("instId"));
              instanceInfo.setDescription((String) instance.get("longName"));
              instanceInfo.setPlatform(LanguageTypeDef.names.getName((byte) instance.get("languageType")));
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

      event.setDomainId(sid);
      event.setInstanceId(instanceInfo != null ? instanceInfo.getInstanceId() : 0);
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
      // relevantTxId arrives as a string and is parsed; a null or non-numeric value throws
      // NumberFormatException, which ends the whole conversion.
      event.setTxId(Long.parseLong((String) map.get("relevantTxId")));
      event.setTime((Long) map.get("time"));
      event.setCustomMessage((String) map.get("customMessage"));
      event.setInstanceInfo(instanceInfo);
      // Events are built and their instance looked up before this check, so filtered-out events
      // still cost a lookup.
      if ((boolean) map.get("sendAlert") && (boolean) map.get("sendExternalNotification")) {
        eventList.add(event);
      }
    }

    return eventList;
  }

  /**
   * Checks every adapter against the extension service on each send, keyed by class name, so
   * changes to the registered extension info apply from the next batch.
   */
  private static List<Object> getFilteredAdapters(List<Object> adapters) {
    List<Object> filteredAdapters = new ArrayList<Object>();
    for(int i = 0; i < adapters.size(); i++) {
      Object adapter = adapters.get(i);
      if (extensionService.existExtensionInfo(ExtensionTypeDef.ADAPTER, adapter.getClass().getName())) {
        filteredAdapters.add(adapter);
      }
    }
    return filteredAdapters;
  }

  /**
   * Passes a batch to each adapter in turn on its own daemon thread, so a slow adapter delays only
   * later adapters in the same list and never blocks the caller or JVM exit.
   */
  static class AdapterThread extends Thread {
    private List<Object> adapters;
    private JenniferModel[] models;

    public AdapterThread(List<Object> adapters, JenniferModel[] models) {
      super("AdapterWorker - " + System.currentTimeMillis());
      this.adapters = adapters;
      this.models = models;
      this.setDaemon(true);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
      // Objects that are not JenniferAdapter instances are skipped silently; an exception from one
      // adapter ends the loop for the rest.
      for (Object adapter : adapters) {
        if (adapter instanceof JenniferAdapter) {
          ((JenniferAdapter) adapter).on(models);
        }
      }
    }
  }
}
