/*
 * Stores comma-separated oid lists as strings in DomainScopePropertyDB for domain 0. One store is
 * keyed by sid alone, the other by user and sid. save writes the string unchanged, and list parses
 * it back into an int array.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.view.dao.BusinessDao;

import jennifer.util.ByteUtil;

import org.springframework.stereotype.Repository;

@Repository
public class BusinessDaoImpl implements BusinessDao {
    /**
     * Example: user "u1" with sid 3 gives the key "/u1/3".
     */
    private String getKey(String userId, short sid) {
        return "/" + userId + "/" + sid;
    }

    @Override
    public int[] list(short sid) {
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "realtimeManagerForBiz").get(String.valueOf(sid));
        // Here both a missing entry and an empty stored string give null.
        if (bytes == null) {
            return null;
        }
        String oidStr = ByteUtil.getstring(bytes, 0);
        if ("".equals(oidStr)) {
            return null;
        }
        // Example: "10,20" gives {10, 20}; an empty or non-numeric piece makes Integer.parseInt
        // throw.
        String[] strOids = oidStr.split(",");
        int[] oids = new int[strOids.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = Integer.parseInt(strOids[i]);
        }
        return oids;
    }

    @Override
    public void save(short sid, String oids) {
        byte[] bytes = ByteUtil.setstring(oids);
        DomainScopePropertyDB.getInstance((short) 0, "realtimeManagerForBiz").put(String.valueOf(sid), bytes);
    }

    @Override
    public int[] list(String userId, short sid) {
        String key = getKey(userId, sid);
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "realtimeBusiness").get(key);
        if (bytes == null) {
            return null;
        }
        String oidStr = ByteUtil.getstring(bytes, 0);
        // Unlike the sid-only list, an empty string gives an empty array, while a missing entry
        // still gives null.
        if ("".equals(oidStr)) {
            return new int[0];
        }
        String[] strOids = oidStr.split(",");
        int[] oids = new int[strOids.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = Integer.parseInt(strOids[i]);
        }
        return oids;
    }
    
    @Override
    public void save(String userId, short sid, String oids) {
        byte[] bytes = ByteUtil.setstring(oids);
        String key = getKey(userId, sid);
        DomainScopePropertyDB.getInstance((short) 0, "realtimeBusiness").put(key, bytes);
    }
}
