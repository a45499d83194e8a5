/*
 * Stores a logo path as a STRING under "path" in the "mng_logo" store and reads it back. Any of
 * the three built-in default paths is mapped on read to the default that matches the current OEM
 * setting.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.dao.MngLogoDao;

import jennifer.lang.STRING;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class MngLogoDaoImpl implements MngLogoDao {
    private final String DEFAULT_PATH = "/image/logo/default.svg";
    private final String DEFAULT_PATH_LEGACY = "/image/logo/default.png";
    private final String DEFAULT_PATH_OEM = "/image/logo/default_oem.svg";

    @Override
    public void setPath(String path) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_logo");
        STRING tmp = new STRING(path);
        pdb.put("path", tmp.toBytes());
    }

    @Override
    public String getPath() {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_logo");
        byte[] tmp = pdb.get("path");
        if (tmp != null) {
            String path = ((STRING) TypeUtil.next(tmp, 0)).value;
            // A stored default (svg, legacy png or OEM svg) is swapped at read time for the
            // default chosen by ConfigValue.enable_oem. Changing the OEM setting therefore changes
            // the default shown without rewriting the store, and custom paths come back unchanged.
            if(path.equals(DEFAULT_PATH) || path.equals(DEFAULT_PATH_LEGACY) || path.equals(DEFAULT_PATH_OEM))
                path = ConfigValue.enable_oem ? DEFAULT_PATH_OEM : DEFAULT_PATH;
            return path;
        }

        // Nothing has been saved, so the default is chosen by the OEM setting alone.
        return ConfigValue.enable_oem ? DEFAULT_PATH_OEM : DEFAULT_PATH;
    }
}
