/*
 * Rebuilds the per-domain instance cache held in InstanceCacheManager from the agent work lists of
 * every connected domain. A single instance is created lazily from the Spring context and takes
 * the DomainService and AgentService beans from it. updateInfo asks AgentService for each domain's
 * work list, then turns each returned TABLE into a map of InstanceInfo keyed by oid. It stores
 * that map under the domain sid and registers the domain's short name against the same map.
 */
package com.draredor.view.cache;

import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.cache.target.InstanceInfo;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.ViewDataResponseFuture;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.util.ID;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import jennifer.lang.TABLE;
import jennifer.lang.TableHelper;

import org.springframework.web.context.WebApplicationContext;

public class AllDomainInstanceInfo {

    private static AllDomainInstanceInfo allDomainInstanceInfo;

    private DomainService domainService;

    private AgentService agentService;

    public static AllDomainInstanceInfo getInstance(WebApplicationContext webApplicationContext) {
        if (allDomainInstanceInfo == null) allDomainInstanceInfo = new AllDomainInstanceInfo(webApplicationContext);
        return allDomainInstanceInfo;
    }

    private AllDomainInstanceInfo(WebApplicationContext webApplicationContext) {
        this.domainService = webApplicationContext.getBean(DomainService.class);
        this.agentService = webApplicationContext.getBean(AgentService.class);
    }

    /**
     * Sends all work-list requests before waiting on any, so waiting begins only once every
     * request is out. Results are then taken in domain order. If one future fails, its exception
     * propagates: domains already handled keep their new maps, and later ones keep whatever they
     * had. A sid listed twice maps to its last future, which both passes then read.
     */
    public void updateInfo() throws DataServerException, ExecutionException, InterruptedException {
        DataServer[] domainList = domainService.connectedList();
        Map<Short, ViewDataResponseFuture<TABLE>> futureMapByDomain = new HashMap<>();

        for (int i = 0, count = domainList.length; i < count; i++) {
            short sid = domainList[i].getSid();

            ViewDataResponseFuture<TABLE> agentTABLE = agentService.getWorkList(sid);

            futureMapByDomain.put(sid, agentTABLE);
        }

        for (int i = 0, infoCount = domainList.length; i < infoCount; i++) {
            short sid = domainList[i].getSid();
            String domainShortName = domainList[i].getShortName();

            Map<Integer, InstanceInfo> instanceInfoMap = getSingileDomainInstanceInfoMap(sid, futureMapByDomain.get(sid).get());
            InstanceCacheManager.instanceInfoMap.put(sid, instanceInfoMap);
            // Reads back the map just stored, so initializeShortName receives the same object now
            // cached for this sid.
            InstanceCacheManager.initializeShortName(sid, domainShortName, InstanceCacheManager.instanceInfoMap.get(sid));

        }
    }

    /**
     * Builds one InstanceInfo per table row, keyed by the row's oid. A later row with the same oid
     * replaces the earlier one, and an empty table yields an empty map. Each entry's id comes from
     * ID.agent and its parent from ID.domain.
     */
    private Map<Integer, InstanceInfo> getSingileDomainInstanceInfoMap(short sid, TABLE agentTABLE) throws DataServerException {
        Map<Integer, InstanceInfo> instanceInfoMap = new HashMap<>();
        TableHelper helper = new TableHelper(agentTABLE);
        for (int j = 0; j < helper.size(); j++) {
            int oid = helper.intValue(j, "oid");
            InstanceInfo instanceInfo = new InstanceInfo();
            instanceInfo.setOid(oid);
            instanceInfo.setShortName(helper.stringValue(j, "shortName"));
            instanceInfo.setLongName(helper.stringValue(j, "longName"));
            instanceInfo.setLicenseStatus(helper.byteValue(j, "license_status"));
            instanceInfo.setStatus(helper.byteValue(j, "status"));
            instanceInfo.setAgent(oid);
            instanceInfo.setId(ID.agent(sid, oid));
            instanceInfo.setParent(ID.domain(sid));
            instanceInfo.setLicenseStatus(helper.byteValue(j, "license_status"));
            instanceInfo.setStatus(helper.byteValue(j, "status"));
            instanceInfo.setLanguageType(helper.byteValue(j, "languageType"));
            instanceInfo.setConnectedVersion(helper.stringValue(j, "connectedVersion"));
            instanceInfoMap.put(oid, instanceInfo);
        }
        return instanceInfoMap;
    }
}
