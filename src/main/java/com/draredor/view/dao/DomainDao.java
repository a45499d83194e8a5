/*
 * Declares storage for data server domains keyed by a short id, along with each domain's cache
 * time limit, the display order of its agent instances, and domain groups with their options.
 * getDomain and listDomain return DataServer objects, while the other settings come back as maps.
 */
package com.draredor.view.dao;

import com.draredor.view.domain.DataServer;

import java.util.List;
import java.util.Map;

public interface DomainDao {
    public void saveDomain(short sid, String shortName, String longName, String ip, int port, short order);

    public void removeDomain(short domainId);

    public boolean exist(short domainId);

    public DataServer getDomain(short domainId);

    public DataServer[] listDomain();

    public Map<String, Object> listCacheLimit();

    public void removeCacheLimit(short domainId);

    public void saveCacheLimit(short domainId, int cacheTimeMin);

    public int getMinTime(short domainId);

    /**
     * Takes two arrays read side by side; getInstanceOrders returns the stored orders keyed by
     * integer agent ID.
     */
    public boolean setInstanceOrders(short sid, int[] agentIDList, short[] orderList);

    public Map<Integer, Short> getInstanceOrders(short sid);

    public void setDomainGroups(String[] indexes, short[] sids, String[] titles);

    /**
     * Groups come back as a list of maps, and their options come back as a separate map from
     * getDomainGroupOptions.
     */
    public List<Map<String, Object>> getDomainGroups();

    public void setDomainGroupOptions(boolean apply);

    public Map<String, Object> getDomainGroupOptions();
}
