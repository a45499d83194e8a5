package com.draredor.view.dao;

import java.util.List;
import java.util.Map;

/**
 * Adapters and plugins are keyed by name, logins by request value, properties by group and key;
 * removeProperties clears a whole group.
 */
public interface ExtensionDao {
    public void saveAdapter(String name, byte type, String description, String[] classList, byte value);
    public void removeAdapter(String name);
    public List<Map<String, Object>> getAdapters();

    public void savePlugin(String name, byte type, String description, byte value);
    public void removePlugin(String name);
    public List<Map<String, Object>> getPlugins();

    public void saveLogin(String reqValue, String JSName, String description, byte value);
    public void removeLogin(String reqValue);
    public List<Map<String, Object>> getLogins();

    public void saveProperty(String reqGroup, String key, String value);
    public void removeProperty(String reqGroup, String key);
    public void removeProperties(String reqGroup);
    public List<Map<String, String>> getProperties(String reqGroup);
}
