package com.draredor.view.dao;

import java.util.List;
import java.util.Map;

/**
 * Adapters, plugins and logins are keyed by id, properties by id and key; removeProperties
 * clears every property of an id.
 */
public interface ExtensionDao {
    public void saveAdapter(String id, byte type, String path, String[] classes, byte status);
    public void removeAdapter(String id);
    public List<Map<String, Object>> getAdapters();

    public void savePlugin(String id, byte type, String path, byte status);
    public void removePlugin(String id);
    public List<Map<String, Object>> getPlugins();

    public void saveLogin(String id, String path, String clazz, byte status);
    public void removeLogin(String id);
    public List<Map<String, Object>> getLogins();

    public void saveProperty(String id, String key, String value);
    public void removeProperty(String id, String key);
    public void removeProperties(String id);
    public List<Map<String, String>> getProperties(String id);
}
