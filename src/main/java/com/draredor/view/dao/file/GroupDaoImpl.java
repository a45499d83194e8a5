/*
 * Keeps each group as its own record in the group store, keyed by the group id and serialized
 * through Group.toMap and fromMap. list decodes every record, and find decodes one or returns null
 * for an unknown key. save replaces the record under the id, and remove deletes it by key.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.view.dao.GroupDao;
import com.draredor.view.domain.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
@Deprecated
public class GroupDaoImpl implements GroupDao {

    @Override
    @Deprecated
    public List<Group> list() {
        List<Group> list = new ArrayList<>();
        Map<String, byte[]> groupdb = DomainScopePropertyDB.getInstance((short) 0, "group").getAll();
        Iterator<String> itr = groupdb.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            byte[] data = groupdb.get(key);
            Group group = new Group();
            group.fromMap((TMAP)TypeUtil.next(data, 0));
            list.add(group);
        }

        return list;
    }

    @Override
    @Deprecated
    public Group find(String key) {
        byte[] data = DomainScopePropertyDB.getInstance((short) 0, "group").get(key);
        if (data != null) {
            Group group = new Group();
            group.fromMap((TMAP)TypeUtil.next(data, 0));
            return group;
        }
        return null;
    }

    @Override
    @Deprecated
    public void save(Group group) {
        // The storage key comes from getId at save time, so find and remove must be given that
        // same id string, and saving a group whose id already exists overwrites the earlier
        // record.
        DomainScopePropertyDB.getInstance((short) 0, "group").put(group.getId(), group.toMap().toBytes());
    }

    @Override
    @Deprecated
    public int modify(Group group) {
        return 0;
    }

    @Override
    @Deprecated
    public void remove(String key) {
        DomainScopePropertyDB.getInstance((short) 0, "group").remove(key);
    }

    @Override
    @Deprecated
    public String listToJson() {
        return null;
    }

}
