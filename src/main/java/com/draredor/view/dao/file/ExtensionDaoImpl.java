/*
 * Stores extension registrations (adapters, login modules and plugins), each as a TMAP row keyed
 * by id in its own DomainScopePropertyDB store. A fourth store keeps a per-id list of key/value
 * properties as one TLIST of TMAP rows. Save methods replace the whole row for an id, and the get
 * methods decode every row into a plain HashMap of unwrapped values. Each remove method also drops
 * the properties stored under the same id. Because properties are keyed only by id, an adapter, a
 * login and a plugin that share an id share one property list, and removing any of them clears it.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.ExtensionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.BYTE;
import jennifer.lang.LONG_STRING;
import jennifer.lang.LONG_STRINGS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class ExtensionDaoImpl implements ExtensionDao {

    /**
     * The four store handles are fetched once when the class loads and are shared by every
     * instance and every call.
     */
    private static final PropertyDB pdb_adapter = DomainScopePropertyDB.getInstance((short) 0, "mng_ext_adapter");
    private static final PropertyDB pdb_plugin = DomainScopePropertyDB.getInstance((short) 0, "mng_ext_plugin");
    private static final PropertyDB pdb_login = DomainScopePropertyDB.getInstance((short) 0, "mng_ext_login");
    private static final PropertyDB pdb_property = DomainScopePropertyDB.getInstance((short) 0, "mng_ext_property");

    @Override
    public void saveAdapter(String id, byte type, String path, String[] classes, byte status) {
        TMAP row = new TMAP();
        row.put("id", new LONG_STRING(id));
        row.put("type", new BYTE(type));
        row.put("path", new LONG_STRING(path));
        // The class names are stored as one LONG_STRINGS value, and getAdapters hands back that
        // value as read.
        row.put("classes", new LONG_STRINGS(classes));
        row.put("status", new BYTE(status));

        pdb_adapter.put(id, row.toBytes());
    }

    @Override
    public void removeAdapter(String id) {
        pdb_adapter.remove(id);
        // Properties are dropped by the same id right after the row, so a removed adapter leaves
        // no property list behind.
        this.removeProperties(id);
    }

    @Override
    public List<Map<String, Object>> getAdapters() {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, byte[]> list = pdb_adapter.getAll();
        Iterator<String> keys = list.keySet().iterator();
        while (keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            TMAP row = (TMAP) TypeUtil.next(bytes, 0);
            Map<String, Object> map = new HashMap<>();

            map.put("id", ((LONG_STRING)row.get("id")).value);
            map.put("type", ((BYTE)row.get("type")).value);
            map.put("path", ((LONG_STRING)row.get("path")).value);
            map.put("classes", ((LONG_STRINGS)row.get("classes")).value);
            map.put("status", ((BYTE)row.get("status")).value);

            result.add(map);
        }
        return result;
    }

    @Override
    public void saveLogin(String id, String path, String clazz, byte status) {
        TMAP row = new TMAP();
        row.put("id", new LONG_STRING(id));
        row.put("path", new LONG_STRING(path));
        // The login class is stored under the key "class", which getLogins reads back under the
        // same name.
        row.put("class", new LONG_STRING(clazz));
        row.put("status", new BYTE(status));

        pdb_login.put(id, row.toBytes());
    }

    @Override
    public void removeLogin(String id) {
        pdb_login.remove(id);
        this.removeProperties(id);
    }

    @Override
    public List<Map<String, Object>> getLogins() {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, byte[]> list = pdb_login.getAll();
        Iterator<String> keys = list.keySet().iterator();
        while (keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            TMAP row = (TMAP) TypeUtil.next(bytes, 0);
            Map<String, Object> map = new HashMap<>();

            map.put("id", ((LONG_STRING)row.get("id")).value);
            map.put("path", ((LONG_STRING)row.get("path")).value);
            map.put("class", ((LONG_STRING)row.get("class")).value);
            map.put("status", ((BYTE)row.get("status")).value);

            result.add(map);
        }
        return result;
    }

    @Override
    public void savePlugin(String id, byte type, String path, byte status) {
        TMAP row = new TMAP();
        row.put("id", new LONG_STRING(id));
        row.put("type", new BYTE(type));
        row.put("path", new LONG_STRING(path));
        row.put("status", new BYTE(status));

        pdb_plugin.put(id, row.toBytes());
    }

    @Override
    public void removePlugin(String id) {
        pdb_plugin.remove(id);
        this.removeProperties(id);
    }

    @Override
    public List<Map<String, Object>> getPlugins() {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, byte[]> list = pdb_plugin.getAll();
        Iterator<String> keys = list.keySet().iterator();
        while (keys.hasNext()) {
            byte[] bytes = list.get(keys.next());
            TMAP row = (TMAP) TypeUtil.next(bytes, 0);
            Map<String, Object> map = new HashMap<>();

            map.put("id", ((LONG_STRING)row.get("id")).value);
            map.put("type", ((BYTE)row.get("type")).value);
            map.put("path", ((LONG_STRING)row.get("path")).value);
            map.put("status", ((BYTE)row.get("status")).value);

            result.add(map);
        }
        return result;
    }

    @Override
    public void saveProperty(String id, String key, String value) {
        // Works as a read-modify-write over the whole list. Each current row is rebuilt: a row
        // whose key matches gets the new value, and other rows are copied as they are. A new row
        // is appended only when no key matched. For example, with rows a=1 and b=2, saving b=3
        // yields a=1, b=3, while saving c=4 yields a=1, b=2, c=4. The rebuilt list then replaces
        // the stored one under id.
        List<Map<String, String>> result = getProperties(id);
        TLIST list = new TLIST();
        boolean isUpdate = false;
        for (int i = 0; i < result.size(); i++) {
            Map<String, String> map = result.get(i);
            TMAP row = new TMAP();
            String oldKey = map.get("key");
            if (oldKey.equals(key)) {
                row.put("id", new LONG_STRING(id));
                row.put("key", new LONG_STRING(key));
                row.put("value", new LONG_STRING(value));
                // If several stored rows share the key, each of them is updated, and no new row is
                // appended.
                isUpdate = true;
            } else {
                row.put("id", new LONG_STRING(map.get("id")));
                row.put("key", new LONG_STRING(map.get("key")));
                row.put("value", new LONG_STRING(map.get("value")));

            }
            list.add(row);
        }

        if (!isUpdate) {
            TMAP row = new TMAP();
            row.put("id", new LONG_STRING(id));
            row.put("key", new LONG_STRING(key));
            row.put("value", new LONG_STRING(value));
            list.add(row);
        }

        pdb_property.put(id, list.toBytes());
    }

    @Override
    public void removeProperty(String id, String key) {
        // Rebuilds the list without the rows whose key matches and writes it back even when it
        // ends up empty. An id with no properties therefore gets an empty list stored rather than
        // having no record.
        List<Map<String, String>> result = getProperties(id);
        TLIST list = new TLIST();
        for (int i = 0; i < result.size(); i++) {
            Map<String, String> map = result.get(i);
            TMAP row = new TMAP();
            String oldKey = map.get("key");
            if (!oldKey.equals(key)) {
                row.put("id", new LONG_STRING(map.get("id")));
                row.put("key", new LONG_STRING(map.get("key")));
                row.put("value", new LONG_STRING(map.get("value")));
                list.add(row);
            }
        }
        pdb_property.put(id, list.toBytes());
    }

    @Override
    public void removeProperties(String id) {
        // Deletes the entire property list for the id in one call.
        pdb_property.remove(id);
    }

    @Override
    public List<Map<String, String>> getProperties(String id) {
        List<Map<String, String>> result = new ArrayList<>();
        // An id with no stored list yields an empty result. Each row's id, key and value are
        // unwrapped from LONG_STRING into plain strings.
        byte[] bytes = pdb_property.get(id);
        if (bytes != null) {
            TLIST list = (TLIST) TypeUtil.next(bytes, 0);
            for (int i = 0; i < list.size(); i++) {
                TMAP row = (TMAP) list.get(i);
                Map<String, String> map = new HashMap<>();
                map.put("id", ((LONG_STRING)row.get("id")).value);
                map.put("key", ((LONG_STRING)row.get("key")).value);
                map.put("value", ((LONG_STRING)row.get("value")).value);
                result.add(map);
            }
        }
        return result;
    }
}
