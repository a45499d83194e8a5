package com.draredor.view.dao;

import java.util.Map;

public interface MngEventMailDao {
    public void set(long id, String mail, String user);
    /**
     * get takes no key, so only one setting is read back.
     */
    public Map<String, Object> get();
}
