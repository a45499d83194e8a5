/*
 * Stores menu entries in the "menu" property store of domain 0, each as a serialized TMAP under
 * its menu key. Every read decodes each stored entry into a Menu and sets its key from the store
 * key, so both the lookup by URL and the listing by type scan the whole store on each call. save
 * writes the map form back, generating a key when the menu has none, and remove deletes one entry
 * by key.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.core.Perspective;
import com.draredor.view.dao.MenuDao;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.Menu;
import com.draredor.view.util.I18nManager;
import com.draredor.view.util.KeyGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;
import jennifer.util.StringUtils;

import org.springframework.stereotype.Repository;

@Deprecated
@Repository
public class MenuDaoImpl implements MenuDao {

    @Override
    @Deprecated
    public void remove(String menuKey) {
        PropertyDB db = DomainScopePropertyDB.getInstance((short) 0, "menu");
        db.remove(menuKey);
    }

    @Override
    @Deprecated
    public String findName(LoginUser user, String url) {
        PropertyDB menudb = DomainScopePropertyDB.getInstance((short) 0, "menu");

        Map<String, byte[]> all = menudb.getAll();

        Iterator<String> itr = all.keySet().iterator();

        // Entries are visited in the map's iteration order, and the method returns on the first
        // menu whose URL matches and whose i18n code is not empty. The name translated for the
        // user wins; if it is empty, the raw i18n code is returned instead. An empty string means
        // no menu matched.
        while (itr.hasNext()) {
            String key = itr.next();
            byte[] data = all.get(key);

            Menu menu = new Menu();
            TMAP map = (TMAP) TypeUtil.next(data, 0);
            menu.fromMap(map);
            menu.setKey(key);

            if (menu.getUrl().equals(url) && StringUtils.isNotNone(menu.getI18code())) {
                String name = I18nManager.get(user, menu.getI18code());
                if (StringUtils.isNotNone(name)) {
                    return name;
                } else {
                    return menu.getI18code();
                }
            }
        }

        return "";
    }

    @Override
    @Deprecated
    public List<Menu> list(String type) {
        List<Menu> list = new ArrayList<Menu>();

        PropertyDB menudb = DomainScopePropertyDB.getInstance((short) 0, "menu");

        Map<String, byte[]> all = menudb.getAll();

        Iterator<String> itr = all.keySet().iterator();

        while (itr.hasNext()) {
            String key = itr.next();
            byte[] data = all.get(key);

            Menu menu = new Menu();
            TMAP map = (TMAP) TypeUtil.next(data, 0);
            menu.fromMap(map);
            menu.setKey(key);
            // A menu is kept only when three things hold: linearSearch finds the current platform
            // name among its platforms (a result above -1), its type equals the requested type
            // exactly, and its URL is not one of the excluded URLs. Collections.sort then orders
            // the kept menus by Menu's natural ordering.
            if (com.draredor.view.util.StringUtils.linearSearch(menu.getPlatforms(), Perspective.currentPlatform.toString()) > -1 &&
                    menu.getType().equals(type) && !checkLegacyMenu(menu)) {
                list.add(menu);
            }
        }

        Collections.sort(list);

        return list;
    }

    @Override
    @Deprecated
    public void save(Menu menu) {
        String key = menu.getKey();
        // A null or empty key gets a freshly generated key. That key is used only as the store key
        // here and is not set back on the menu object.
        if (key == null || key.equals("")) {
            key = KeyGenerator.generatorKey();
        }

        PropertyDB mstate = DomainScopePropertyDB.getInstance((short) 0, "menu");
        mstate.put(key, menu.toMap().toBytes());
    }

    @Deprecated
    private boolean checkLegacyMenu(Menu menu){
        String[] urls = {"/analysis/dbmetrics","/analysis/dbservice","/analysis/dbconnpool","/analysis/dbevent","/analysis/dberror"};
        for(int i =0;i<urls.length;i++){
            if(menu.getUrl().equals(urls[i])){
                return true;
            }
        }
        return false;
    }
}
