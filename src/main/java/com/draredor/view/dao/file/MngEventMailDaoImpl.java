/*
 * Keeps a single mail setting row, holding the SMTP key, the sender and the receivers, as a TMAP
 * under the fixed key "default" in "mng_event_mail". set overwrites that one row, and get decodes
 * it or returns null when nothing has been saved.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.MngEventMailDao;

import java.util.Map;

import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class MngEventMailDaoImpl implements MngEventMailDao {

    private static final PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_event_mail");

    @Override
    public void set(long smtpKey, String sender, String receivers) {
        TMAP row = new TMAP();
        row.put("smtpKey", new LONG(smtpKey));
        row.put("sender", new LONG_STRING(sender));
        row.put("receivers", new LONG_STRING(receivers));
        pdb.put("default", row.toBytes());
    }

    @Override
    public Map<String, Object> get() {
        byte[] bytes = pdb.get("default");
        if (pdb == null || bytes == null) {
            return null;
        }
        // The row is decoded with the same TMAP layout that set writes, and get returns it as a
        // map keyed by smtpKey, sender and receivers.
        TMAP row = (TMAP) TypeUtil.next(bytes, 0);
        return row.toMap();
    }
}
