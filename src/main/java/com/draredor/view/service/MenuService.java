/*
 * Lists menus for a type, optionally filtered by authorization keys, and answers permission checks
 * on menus.
 */
package com.draredor.view.service;

import com.draredor.view.domain.Menu;

import java.util.List;

public interface MenuService {
    public abstract List<Menu> list(String type);
    public abstract List<Menu> list(String type, String[] authKeys);
    public abstract boolean isPermission(String type);
    public abstract boolean isPermission(String type, String uri, String[] keys);
}
