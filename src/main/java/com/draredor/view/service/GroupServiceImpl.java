/*
 * Spring service that hands save, remove, find and list straight to the injected GroupV1Dao,
 * adding no checks or caching of its own.
 */
package com.draredor.view.service;

import com.draredor.view.dao.GroupV1Dao;
import com.draredor.view.domain.Group;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupServiceImpl implements GroupService {

    /**
     * Injected by Spring, so these methods work only on a container-managed instance.
     */
    @Autowired
    private GroupV1Dao groupDao;

    @Override
    public void save(Group group) {
        groupDao.save(group);
    }

    @Override
    public void remove(String key) {
        groupDao.remove(key);

    }

    @Override
    public Group find(String key) {
        return groupDao.find(key);
    }

    @Override
    public List<Group> list() {
        return groupDao.list();
    }

    @Override
    public String listToJson() {
        // Returns null without consulting the DAO.
        return null;
    }

}
