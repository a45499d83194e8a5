/*
 * Declares the same Group operations as GroupDao: listing, JSON export, keyed lookup, save, modify
 * and remove.
 */
package com.draredor.view.dao;

import com.draredor.view.domain.Group;

import java.util.List;

public interface GroupV1Dao {
    public List<Group> list();
    public String listToJson();

    public Group find(String key);
    public void save(Group info);
    public int modify(Group info);
    public void remove(String key);
}
