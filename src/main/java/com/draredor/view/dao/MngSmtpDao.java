package com.draredor.view.dao;

import java.util.List;
import java.util.Map;

public interface MngSmtpDao {
    public void save(String alias, String host, int port, String id, String password, boolean ssl, boolean debug);

    /**
     * update, remove and get address an entry by its long key; save takes none.
     */
    public void update(long key, String alias, String host, int port, String id, String password, boolean ssl, boolean debug);

    public void remove(long key);

    public Map<String, Object> get(long key);

    public List<Map<String, Object>> list();
}
