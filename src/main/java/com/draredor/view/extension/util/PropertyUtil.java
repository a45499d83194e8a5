/*
 * Reads extension properties through one shared ExtensionDao: getValues fetches the list of
 * property maps for an extension id, and both getValue overloads scan that list for a key, the
 * second falling back to a default.
 */
package com.draredor.view.extension.util;

import com.draredor.view.dao.ExtensionDao;
import com.draredor.view.dao.file.ExtensionDaoImpl;

import java.util.List;
import java.util.Map;

public class PropertyUtil {
    private final static ExtensionDao extDao = new ExtensionDaoImpl();

    /**
     * Each map is read as one property with "key" and "value" entries. The list is fetched again
     * on every call and scanned in order, so the first match wins; null comes back when nothing
     * matches.
     */
    public static String getValue(String id, String key) {
        List<Map<String, String>> list = PropertyUtil.getValues(id);
        for (Map<String, String> map : list) {
            String oldKey = map.get("key");
            if (oldKey.equals(key)) {
                return map.get("value");
            }
        }
        return null;
    }

    public static String getValue(String id, String key, String defaultValue) {
        // A null here means either no matching key or a matching map without a value; both give
        // defaultValue.
        String value = PropertyUtil.getValue(id, key);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public static List<Map<String, String>> getValues(String id) {
        return extDao.getProperties(id);
    }
}
