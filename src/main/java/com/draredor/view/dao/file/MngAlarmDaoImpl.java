/*
 * Persists alarm settings and alarm notices in two static stores that all instances share.
 * Settings go through a FastReadableKeyValueDB over "mng_alarm_v2", with one int per named field
 * and booleans stored as 1 or 0. get() reads the fields back and fills in defaults for any field
 * that was never written. Notices are TMAP rows in "mng_alarm_notice", keyed by the decimal string
 * of their write time in milliseconds.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.FastReadableKeyValueDB;
import com.draredor.data.db.KeyValueDBUsingPropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.data.util.Deserializer;
import com.draredor.data.util.Serializer;
import com.draredor.view.dao.MngAlarmDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class MngAlarmDaoImpl implements MngAlarmDao {

    /**
     * A key-value view over the property store; every set and get call passes its own serializer
     * or deserializer.
     */
    private static final FastReadableKeyValueDB fastDB = new FastReadableKeyValueDB(new KeyValueDBUsingPropertyDB(DomainScopePropertyDB.getInstance((short) 0, "mng_alarm_v2")));
    private static final PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_alarm_notice");

    /**
     * Encodes an Integer as an INT value's bytes. INT_DESERIALIZER reads the first value back as
     * an INT, so every key in fastDB must be written and read with this pair.
     */
    private static final Serializer<Integer> INT_SERIALIZER = new Serializer<Integer>() {
        @Override
        public byte[] serialize(Integer v) {
            return new INT(v).toBytes();
        }
    };

    private static final Deserializer<Integer> INT_DESERIALIZER = new Deserializer<Integer>() {
        @Override
        public Integer deserialize(byte[] data) {
            return ((INT) TypeUtil.next(data, 0)).value;
        }
    };

    @Override
    public void save(boolean normalStatus, boolean warningStatus, boolean fatalStatus, int normalTimeout, int warningTimeout, int fatalTimeout, int maxCount, int maxAge, boolean isPush, boolean isSystemPush, int normalSound, int warningSound, int fatalSound) {

        // Booleans are stored as 1 for true and 0 for false, so every setting shares the one int
        // codec.
        fastDB.set("normalStatus", normalStatus ? 1 : 0, INT_SERIALIZER);
        fastDB.set("warningStatus", warningStatus ? 1 : 0, INT_SERIALIZER);
        fastDB.set("fatalStatus", fatalStatus ? 1 : 0, INT_SERIALIZER);
        fastDB.set("normalTimeout", normalTimeout, INT_SERIALIZER);
        fastDB.set("warningTimeout", warningTimeout, INT_SERIALIZER);
        fastDB.set("fatalTimeout", fatalTimeout, INT_SERIALIZER);
        fastDB.set("maxCount", maxCount, INT_SERIALIZER);
        fastDB.set("maxAge", maxAge, INT_SERIALIZER);
        fastDB.set("isPush", isPush ? 1 : 0, INT_SERIALIZER);
        fastDB.set("isSystemPush", isSystemPush ? 1 : 0, INT_SERIALIZER);
        fastDB.set("normalSound", normalSound, INT_SERIALIZER);
        fastDB.set("warningSound", warningSound, INT_SERIALIZER);
        fastDB.set("fatalSound", fatalSound, INT_SERIALIZER);
    }

    @Override
    public Map<String, Object> get() {
        Map<String, Object> result = new HashMap<String, Object>();

        // Status flags default to 1 when absent, so an unset status reads as true. The push flags
        // default to -1, so an unset push flag reads as false.
        int ns = fastDB.get("normalStatus", 1, INT_DESERIALIZER);
        int ws = fastDB.get("warningStatus", 1, INT_DESERIALIZER);
        int fs = fastDB.get("fatalStatus", 1, INT_DESERIALIZER);

        int ip = fastDB.get("isPush", -1, INT_DESERIALIZER);
        int isp = fastDB.get("isSystemPush", -1, INT_DESERIALIZER);

        // -1 marks a value that was never stored, and the next block replaces it with a default. A
        // value actually stored as -1 looks the same, so it also reads back as the default.
        int nt = fastDB.get("normalTimeout", -1, INT_DESERIALIZER);
        int wt = fastDB.get("warningTimeout", -1, INT_DESERIALIZER);
        int ft = fastDB.get("fatalTimeout", -1, INT_DESERIALIZER);

        int mc = fastDB.get("maxCount", -1, INT_DESERIALIZER);
        int ma = fastDB.get("maxAge", -1, INT_DESERIALIZER);

        int nss = fastDB.get("normalSound", -1, INT_DESERIALIZER);
        int wss = fastDB.get("warningSound", -1, INT_DESERIALIZER);
        int fss = fastDB.get("fatalSound", -1, INT_DESERIALIZER);

        result.put("normalStatus", ns == 1);
        result.put("warningStatus", ws == 1);
        result.put("fatalStatus", fs == 1);

        result.put("isPush", ip == 1);
        result.put("isSystemPush", isp == 1);

        // Defaults apply to missing values: timeouts 3000, 5000 and 10000, maxCount 100, maxAge 1,
        // and sound 0. For example, a store with no normalTimeout yields 3000.
        result.put("normalTimeout", nt != -1 ? nt : 3000);
        result.put("warningTimeout", wt != -1 ? wt : 5000);
        result.put("fatalTimeout", ft != -1 ? ft : 10000);

        result.put("maxCount", mc != -1 ? mc : 100);
        result.put("maxAge", ma != -1 ? ma : 1);

        result.put("normalSound", nss != -1 ? nss : 0);
        result.put("warningSound", wss != -1 ? wss : 0);
        result.put("fatalSound", fss != -1 ? fss : 0);

        return result;
    }

    @Override
    public void writeNotice(long startTime, long endTime, boolean enable, String subject) {
        // The write time in milliseconds is both a field of the row and its store key. Two notices
        // written in the same millisecond therefore share a key.
        long writeTime = new Date().getTime();
        TMAP row = new TMAP();
        row.put("startTime", new LONG(startTime));
        row.put("endTime", new LONG(endTime));
        row.put("writeTime", new LONG(writeTime));
        row.put("enable", new BOOL(enable));
        row.put("subject", new STRING(subject));
        pdb.put("" + writeTime, row.toBytes());
    }

    @Override
    public void removeNotice(long key) {
        // The key must be the writeTime of the notice, because writeNotice stores each row under
        // that value as a decimal string.
        pdb.remove("" + key);
    }

    @Override
    public List<Map<String, Object>> listNotice() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        Map<String, byte[]> list = pdb.getAll();
        Iterator<String> keys = list.keySet().iterator();
        // Each stored row is decoded and converted to a plain map of its five fields. The rows
        // come out in the map's iteration order.
        while (keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            TMAP row = (TMAP) TypeUtil.next(bytes, 0);

            result.add(row.toMap());
        }

        return result;
    }
}
