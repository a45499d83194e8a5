/*
 * Declares listing, JSON export, lookup by key, saving, modifying and removal of Group records.
 */
package com.draredor.view.dao;

import com.draredor.view.domain.Group;

import java.util.List;

public interface GroupDao {
    public List<Group> list();
    public String listToJson();

    public Group find(String key);
    public void save(Group info);
    public int modify(Group info);
    public void remove(String key);
}
