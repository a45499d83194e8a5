/*
 * Stores one event-mail setting: an SMTP key, a sender and receivers.
 */
package com.draredor.view.dao;

import java.util.Map;

public interface MngEventMailDao {
    public void set(long smtpKey, String sender, String receivers);
    public Map<String, Object> get();
}
