/*
 * Keeps SMTP server settings as TMAP rows in "mng_smtp_setting", each keyed by the decimal string
 * of a long key that is also stored inside the row. save takes a new key from the current time,
 * while update rewrites the row under a key the caller gives. get, list and remove look rows up by
 * that same string form. Both write paths build rows through createSmtpBytes, so every row has one
 * layout.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.MngSmtpDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class MngSmtpDaoImpl implements MngSmtpDao {

    private static final PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_smtp_setting");

    @Override
    public void save(String alias, String host, int port, String id, String password, boolean ssl, boolean debug) {
        // The key is the current time in milliseconds, so two saves in the same millisecond share
        // a key.
        long key = new Date().getTime();
        byte[] bytes = createSmtpBytes(key, alias, host, port, id, password, ssl, debug);
        pdb.put("" + key, bytes);
    }

    @Override
    public void update(long key, String alias, String host, int port, String id, String password, boolean ssl, boolean debug) {
        byte[] bytes = createSmtpBytes(key, alias, host, port, id, password, ssl, debug);
        pdb.put("" + key, bytes);
    }

    @Override
    public void remove(long key) {
        pdb.remove("" + key);
    }

    @Override
    public Map<String, Object> get(long key) {
        // An unknown key returns null rather than an empty map.
        byte[] smtpBytes = pdb.get("" + key);
        if (smtpBytes == null) {
            return null;
        }
        TMAP row = (TMAP) TypeUtil.next(smtpBytes, 0);

        return row.toMap();
    }

    @Override
    public List<Map<String, Object>> list() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        Map<String, byte[]> list = pdb.getAll();
        Iterator<String> keys = list.keySet().iterator();
        // Every row is decoded and converted to a map, in the map's iteration order.
        while (keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            TMAP row = (TMAP) TypeUtil.next(bytes, 0);

            result.add(row.toMap());
        }

        return result;
    }

    /**
     * Strings are stored as LONG_STRING, the port as INT and the two flags as BOOL. get and list
     * return these same field names through toMap.
     */
    private byte[] createSmtpBytes(long key, String alias, String host, int port, String id, String password, boolean ssl, boolean debug) {
        TMAP row = new TMAP();
        row.put("key", new LONG(key));
        row.put("alias", new LONG_STRING(alias));
        row.put("host", new LONG_STRING(host));
        row.put("port", new INT(port));
        row.put("id", new LONG_STRING(id));
        row.put("password", new LONG_STRING(password));
        row.put("ssl", new BOOL(ssl));
        row.put("debug", new BOOL(debug));
        return row.toBytes();
    }
}
