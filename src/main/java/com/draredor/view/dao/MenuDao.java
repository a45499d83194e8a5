/*
 * Declares deprecated menu storage: saving, removal by config id, listing by type, and finding a
 * name from a user and URL.
 */
package com.draredor.view.dao;

import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.Menu;

import java.util.List;

@Deprecated
public interface MenuDao {
    @Deprecated
    public void save(Menu menuInfo);
    @Deprecated
    public void remove(String menuConfigId);
    @Deprecated
    public List<Menu> list(String type);
    @Deprecated
    String findName(LoginUser srcUser, String url);

}
