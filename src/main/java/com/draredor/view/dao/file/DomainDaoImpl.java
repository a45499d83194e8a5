/*
 * Persists domain (data server) settings, per-domain cache limits, per-domain instance orders, and
 * domain group definitions and options as serialized values in separate DomainScopePropertyDB
 * stores, all opened with scope 0. Most records are keyed by the decimal string of the sid, so sid
 * 3 is stored under "3". Group rows are the exception and are keyed by their index string. Each
 * write encodes a TMAP (or a BOOL) with toBytes, and each read decodes it with TypeUtil.next from
 * offset 0. The field names and wrapper types a save method writes must therefore match the casts
 * in the matching read method.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.DomainDao;
import com.draredor.view.domain.DataServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class DomainDaoImpl implements DomainDao {

    @Override
    public void saveDomain(short sid, String shortName, String longName, String ip, int port, short order) {
        // Replaces any record already stored for this sid. The order field is always written here,
        // but both readers still accept records that lack it.
        TMAP row = new TMAP();
        row.put("sid", new SHORT(sid));
        row.put("shortName", new STRING(shortName));
        row.put("longName", new STRING(longName));
        row.put("ip", new STRING(ip));
        row.put("port", new INT(port));
        row.put("order", new SHORT(order));

        DomainScopePropertyDB.getInstance((short) 0, "mng_domain").put("" + sid, row.toBytes());
    }

    @Override
    public void removeDomain(short sid) {
        DomainScopePropertyDB.getInstance((short) 0, "mng_domain").remove("" + sid);
    }

    @Override
    public DataServer[] listDomain() {
        // The array is sized from the map before iteration, so each stored record fills exactly
        // one slot. A record with a missing or mistyped field throws here instead of being
        // skipped, unlike getDomain.
        Map<String, byte[]> list = DomainScopePropertyDB.getInstance((short) 0, "mng_domain").getAll();
        Iterator<String> keys = list.keySet().iterator();
        DataServer[] result = new DataServer[list.size()];
        int i = 0;
        while (keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            TMAP row = (TMAP) TypeUtil.next(bytes, 0);

            short sid = ((SHORT) row.get("sid")).value;
            String shortName = ((STRING) row.get("shortName")).value;
            String longName = ((STRING) row.get("longName")).value;
            String ip = ((STRING) row.get("ip")).value;
            int port = ((INT) row.get("port")).value;
            // Records stored without an order field are returned with order -1.
            short order = -1;

            if (row.containsKey("order")) {
                order = ((SHORT)row.get("order")).value;
            }

            result[i] = new DataServer(sid, ip, port, shortName, longName, order);
            i++;
        }
        return result;
    }

    @Override
    public DataServer getDomain(short sid) {
        // The result is built with the sid parameter. The sid field stored inside the record is
        // never read here.
        byte[] data = DomainScopePropertyDB.getInstance((short) 0, "mng_domain").get("" + sid);
        if (data == null) {
            return null;
        }
        // Any decode failure, failed cast or missing field ends in the catch and yields null, the
        // same as an absent record.
        try {
            TMAP row = (TMAP) TypeUtil.next(data, 0);

            String shortName = ((STRING) row.get("shortName")).value;
            String longName = ((STRING) row.get("longName")).value;
            String ip = ((STRING) row.get("ip")).value;
            int port = ((INT) row.get("port")).value;
            short order = -1;

            if (row.containsKey("order")) {
                order = ((SHORT)row.get("order")).value;
            }

            return new DataServer(sid, ip, port, shortName, longName, order);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean exist(short sid) {
        // Checks only that raw bytes are present without decoding them, so a record that getDomain
        // cannot decode still counts as existing.
        return (DomainScopePropertyDB.getInstance((short) 0, "mng_domain").get("" + sid) != null);
    }

    @Override
    public void saveCacheLimit(short sid, int minTime) {
        // One cache-limit record per sid; saving again for the same sid replaces the earlier
        // minTime.
        TMAP row = new TMAP();
        row.put("sid", new SHORT(sid));
        row.put("minTime", new INT(minTime));

        DomainScopePropertyDB.getInstance((short) 0, "mng_domain_cache_limit").put("" + sid, row.toBytes());
    }

    @Override
    public void removeCacheLimit(short sid) {
        DomainScopePropertyDB.getInstance((short) 0, "mng_domain_cache_limit").remove("" + sid);
    }

    @Override
    public Map<String, Object> listCacheLimit() {
        Map<String, Object> result = new HashMap<>();
        Map<String, byte[]> list = DomainScopePropertyDB.getInstance((short) 0, "mng_domain_cache_limit").getAll();
        Iterator<String> keys = list.keySet().iterator();
        while (keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            // The result is keyed by the string form of the stored sid, and the minTime entry is
            // passed through exactly as toMap returns it.
            Map row = ((TMAP) TypeUtil.next(bytes, 0)).toMap();

            result.put(row.get("sid").toString(), row.get("minTime"));
        }
        return result;
    }

    @Override
    public int getMinTime(short sid) {
        return 0;
    }

    @Override
    public boolean setInstanceOrders(short sid, int[] oids, short[] orders) {
        // Builds one TMAP from the parallel arrays, mapping each oid as a decimal string to its
        // order, so oid 1024 becomes key "1024". orders must be at least as long as oids, or the
        // loop throws. The whole record for the sid is replaced, so oids left out of this call
        // lose their order. The method returns true whenever the put does not throw.
        TMAP row = new TMAP();
        for (int i = 0; i < oids.length; i++) {
            row.put(""+oids[i], new SHORT(orders[i]));
        }

        DomainScopePropertyDB.getInstance((short) 0, "mng_domain_orders").put("" + sid, row.toBytes());

        return true;
    }

    @Override
    public Map<Integer, Short> getInstanceOrders(short sid) {
        Map<Integer, Short> result = new HashMap<>();
        byte[] dataBytes = DomainScopePropertyDB.getInstance((short) 0, "mng_domain_orders").get("" + sid);
        if (dataBytes != null) {
            // Keys are parsed back with Integer.parseInt, turning "1024" into 1024. A sid with no
            // stored record yields an empty map.
            TMAP orderMap = (TMAP) TypeUtil.next(dataBytes, 0);
            Enumeration<String> keys = orderMap.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                SHORT value = (SHORT)orderMap.get(key);
                result.put(Integer.parseInt(key), value.value);
            }
        }
        return result;
    }

    @Override
    public void setDomainGroups(String[] indexes, short[] sids, String[] titles) {
        PropertyDB db = DomainScopePropertyDB.getInstance((short) 0, "mng_domain_group_list");
        // Every existing group row is deleted before the null check, so each call replaces the
        // whole group list and any null argument leaves it empty.
        db.remove(db.getAll().keySet());

        if(indexes == null || sids == null || titles == null) {
            return;
        }

        // indexes drives the loop, so sids and titles must be at least as long. A repeated index
        // overwrites the earlier row stored under the same key.
        for(int i=0; i<indexes.length; i++) {
            TMAP row = new TMAP();
            row.put("index", new STRING(indexes[i]));
            row.put("sid", new SHORT(sids[i]));
            row.put("title", new STRING(titles[i]));
            db.put(indexes[i], row.toBytes());
        }
    }

    @Override
    public List<Map<String, Object>> getDomainGroups() {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, byte[]> list = DomainScopePropertyDB.getInstance((short) 0, "mng_domain_group_list").getAll();
        Iterator<String> keys = list.keySet().iterator();
        while(keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            TMAP row = (TMAP) TypeUtil.next(bytes, 0);
            Map<String, Object> data = new HashMap<>();

            data.put("index", ((STRING)row.get("index")).value);
            data.put("sid", ((SHORT)row.get("sid")).value);
            data.put("title", ((STRING)row.get("title")).value);

            result.add(data);
        }
        return result;
    }

    @Override
    public void setDomainGroupOptions(boolean isActive) {
        PropertyDB db = DomainScopePropertyDB.getInstance((short) 0, "mng_domain_group_options");
        db.put("isActive", new BOOL(isActive).toBytes());
    }

    @Override
    public Map<String, Object> getDomainGroupOptions() {
        Map<String, Object> result = new HashMap<>();
        PropertyDB db = DomainScopePropertyDB.getInstance((short) 0, "mng_domain_group_options");
        // A missing store or missing key reads as inactive. Otherwise the stored bytes are decoded
        // as a BYTE, and only the value 1 counts as active.
        if(!db.exists() || db.get("isActive") == null) {
            result.put("isActive", false);
            return result;
        }
        BYTE isActive = (BYTE) TypeUtil.next(db.get("isActive"), 0);
        result.put("isActive", isActive.value == 1);

        return result;
    }

}
