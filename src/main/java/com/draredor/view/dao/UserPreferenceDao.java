/*
 * Declares per-user preference storage as string maps, looked up from a LoginUser and changed
 * through add, modify and remove.
 */
package com.draredor.view.dao;

import com.draredor.view.domain.LoginUser;

import java.util.Map;

public interface UserPreferenceDao {
    public Map<String, String> findByUser(LoginUser srcUser) throws Exception;
    public Map<String, String> add(Map<String, String> info);
    public int modify(Map<String, String> info);
    public int remove(Map<String, String> info);
}
