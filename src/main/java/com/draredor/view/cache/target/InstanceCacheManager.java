/*
 * Caches per-domain instance records and display names for lookup by other code. instanceInfoMap
 * maps each sid to its oid-to-InstanceInfo map and is read by getOidList, but nothing here fills
 * it. shortNameMap stores names under the string form of ID.domain or ID.agent keys:
 * initializeShortName writes it and getShortName reads it.
 */
package com.draredor.view.cache.target;

import com.draredor.view.util.ID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jennifer.core.SystemOidUtil;

public class InstanceCacheManager {

    public static Map<Short, Map<Integer, InstanceInfo>> instanceInfoMap = new ConcurrentHashMap<>();
    public static Map<String, String> shortNameMap = new ConcurrentHashMap<>();

    /**
     * State codes: 101 keeps license status 3; 102 keeps instance id 0; 103 needs both; 104 keeps
     * instance id above 0; 105 needs license status 3 and instance id above 0. An unknown sid or
     * any other state gives an empty list.
     */
    public static List<Integer> getOidList(short sid, int state) {
        List<Integer> oidList = new ArrayList<Integer>();
        Map<Integer, InstanceInfo> domainInstanceInfoMap = instanceInfoMap.get(sid);
        if (domainInstanceInfoMap != null) {
            Iterator<Integer> oidIter = domainInstanceInfoMap.keySet().iterator();
            while (oidIter.hasNext()) {
                int oid = oidIter.next();
                int instId = SystemOidUtil.getInstanceIdV2(oid);
                InstanceInfo instanceInfo = domainInstanceInfoMap.get(oid);
                byte licenseStatus = instanceInfo.getLicenseStatus();

                if (101 == state && licenseStatus == 3) {
                    oidList.add(oid);
                } else if (102 == state && instId == 0) {
                    oidList.add(oid);
                } else if (103 == state && licenseStatus == 3 && instId == 0) {
                    oidList.add(oid);
                } else if(104 == state && instId > 0) {
                    oidList.add(oid);
                } else if(105 == state && licenseStatus == 3 && instId > 0) {
                    oidList.add(oid);
                }
            }
        }
        return oidList;
    }

    public static void initializeShortName(short sid, String domainShortName, Map<Integer, InstanceInfo> domainInstanceInfoMap) {
        // Entries for oids no longer in the map are not removed, and a null map stores only the
        // domain name.
        shortNameMap.put(ID.domain(sid) + "", domainShortName);
        if (domainInstanceInfoMap != null) {
            Iterator<Integer> oidIter = domainInstanceInfoMap.keySet().iterator();
            while (oidIter.hasNext()) {
                int oid = oidIter.next();
                InstanceInfo instanceInfo = domainInstanceInfoMap.get(oid);
                shortNameMap.put(ID.agent(sid, oid) + "", instanceInfo.getShortName());
            }
        }
    }

    public static String getShortName(short sid, int oid) {
        String name = shortNameMap.get(ID.agent(sid, oid) + "");
        // A missing or empty name falls back to a number: sid 5 with oid 0 gives "5", and oid 1234
        // gives "1234".
        if (name != null && !"".equals(name))
            return name;
        if (oid == 0)
            return sid + "";
        return oid + "";
    }

}
