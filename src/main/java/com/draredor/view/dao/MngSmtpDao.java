package com.draredor.view.dao;

import java.util.List;
import java.util.Map;

public interface MngSmtpDao {
    public void save(String host, String id, int count, String pwd, String mail, boolean tls, boolean starttls);

    /**
     * update, remove and get address an entry by its long id; save takes none.
     */
    public void update(long id, String host, String user, int port, String password, String mail, boolean isSSL, boolean isTLS);

    public void remove(long id);

    public Map<String, Object> get(long id);

    public List<Map<String, Object>> list();
}
