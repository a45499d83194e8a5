/*
 * Reads the default menus for the current platform and a given type from InitialData and filters
 * them in memory on each call, keeping no state of its own.
 */
package com.draredor.view.service;

import com.draredor.view.core.Perspective;
import com.draredor.view.dao.MngLogoDao;
import com.draredor.view.dao.file.InitialData;
import com.draredor.view.domain.Menu;
import com.draredor.view.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MenuServiceImpl implements MenuService {

    @Autowired
    MngLogoDao mngLogoDao;

    @Override
    public List<Menu> list(String type) {
        return InitialData.DefaultMenu.getMenus(Perspective.currentPlatform, type);
    }

    @Override
    public List<Menu> list(String type, String[] authKeys) {
        List<Menu> resultList = new ArrayList<Menu>();
        List<Menu> menuList = InitialData.DefaultMenu.getMenus(Perspective.currentPlatform, type);

        for(int i=0;i<menuList.size();i++){
            Menu menu = menuList.get(i);
            if(StringUtils.linearSearch(authKeys, menu.getKey()) > -1) resultList.add(menu);
        }
        return resultList;
    }

    @Override
    public boolean isPermission(String type) {
        List<Menu> menuList = InitialData.DefaultMenu.getMenus(Perspective.currentPlatform, type);

        for(int i=0;i<menuList.size();i++){
            Menu menu = menuList.get(i);
            if(menu.getType().equals(Menu.TYPE_REPORT)) return true;
            if(menu.getType().equals(Menu.TYPE_USERDEFINE)) return true;
        }
        return false;
    }

    @Override
    public boolean isPermission(String type, String uri, String[] authKeys) {
        List<Menu> menuList = InitialData.DefaultMenu.getMenus(Perspective.currentPlatform, type);

        for(int i=0;i<menuList.size();i++){
            Menu menu = menuList.get(i);
            if(menu.getUrl().equals(uri) && StringUtils.linearSearch(authKeys, menu.getKey()) > -1) return true;
        }
        return false;
    }
}
