/*
 * Keeps all groups together in one TMAP stored under the single key "data" in the group_v1 store,
 * mapping each group id to that group's own TMAP from Group.toMap. Every method decodes the whole
 * map first. save and remove then change one entry and write the whole map back, so each write
 * rewrites every group.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.GroupV1Dao;
import com.draredor.view.domain.Group;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class GroupV1DaoImpl implements GroupV1Dao {

    @Override
    public List<Group> list() {
        List<Group> list = new ArrayList<>();
        PropertyDB groupDB = DomainScopePropertyDB.getInstance((short) 0, "group_v1");

        TMAP groupMap = (TMAP) TypeUtil.next(groupDB.get("data"), 0);
        Enumeration keys = groupMap.keys();

        while (keys.hasMoreElements()) {
            String groupId = (String) keys.nextElement();
            Group group = new Group();
            group.fromMap((TMAP) groupMap.get(groupId));
            list.add(group);
        }
        return list;
    }

    @Override
    public Group find(String key) {
        PropertyDB groupDB = DomainScopePropertyDB.getInstance((short) 0, "group_v1");
        TMAP groupMap = (TMAP) TypeUtil.next(groupDB.get("data"), 0);
        // An unknown key yields null. A known entry is looked up twice, once to test for it and
        // once to decode it.
        if (groupMap.get(key) != null) {
            Group group = new Group();
            group.fromMap((TMAP) groupMap.get(key));
            return group;
        }
        return null;
    }

    /**
     * synchronized stops two writes through this instance from interleaving their
     * read-modify-write of the shared "data" record, where one could overwrite the other's change.
     * list and find are not synchronized and see whatever was last written.
     */
    @Override
    public synchronized void save(Group group) {
        PropertyDB groupDB = DomainScopePropertyDB.getInstance((short) 0, "group_v1");
        TMAP groupMap = (TMAP)TypeUtil.next(groupDB.get("data"), 0);
        groupMap.put(group.getId(), group.toMap());

        groupDB.put("data", groupMap.toBytes());
    }

    @Override
    public int modify(Group group) {
        return 0;
    }

    @Override
    public synchronized void remove(String key) {
        PropertyDB groupDB = DomainScopePropertyDB.getInstance((short) 0, "group_v1");
        TMAP groupMap = (TMAP)TypeUtil.next(groupDB.get("data"), 0);
        // Removing an unknown key leaves the map unchanged, but it is still written back.
        groupMap.remove(key);

        groupDB.put("data", groupMap.toBytes());
    }

    @Override
    public String listToJson() {
        return null;
    }

}
