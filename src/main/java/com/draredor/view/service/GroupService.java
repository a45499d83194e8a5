/*
 * Declares saving, removing, finding and listing Group objects by string key, plus a JSON listing.
 */
package com.draredor.view.service;

import com.draredor.view.domain.Group;

import java.util.List;

public interface GroupService {
    public void save(Group group);
    public void remove(String key);
    public Group find(String key);
    public List<Group> list(); 
    public String listToJson();
}
