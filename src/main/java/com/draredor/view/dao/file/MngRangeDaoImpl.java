/*
 * Saves three integer range thresholds as raw 4-byte big-endian values in "mng_range" and reads
 * them back. A range that was never saved reads as its default: 3000, 5000 or 8000.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.MngRangeDao;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class MngRangeDaoImpl implements MngRangeDao {

    private byte[] intToBytes(int num) {
        byte[] ret = new byte[4];
        // The bytes are written most significant first. For example, 3000 = 0x00000BB8 becomes
        // {0x00, 0x00, 0x0B, 0xB8}.
        ret[0] = (byte) (num >>> 24);
        ret[1] = (byte) (num >>> 16);
        ret[2] = (byte) (num >>> 8);
        ret[3] = (byte) (num);
        return ret;
    }

    private int bytesToInt(byte[] bin) {
        if (bin == null) {
            return -1;
        }
        // The first byte keeps its sign so that negative numbers come back intact, and the other
        // three are masked with 0xFF to stop sign extension. For example, {0x00, 0x00, 0x0B, 0xB8}
        // gives 0x0B<<8 + 0xB8 = 2816 + 184 = 3000. A missing entry (null) gives -1.
        return ((bin[0]) << 24) + ((bin[1] & 0xFF) << 16) + ((bin[2] & 0xFF) << 8) + (bin[3] & 0xFF);
    }

    @Override
    public void save(int range1, int range2, int range3) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_range");
        pdb.put("range1", intToBytes(range1));
        pdb.put("range2", intToBytes(range2));
        pdb.put("range3", intToBytes(range3));
    }

    @Override
    public Map<String, Integer> get() {
        Map<String, Integer> result = new HashMap<String, Integer>();
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_range");
        int range1 = bytesToInt(pdb.get("range1"));
        int range2 = bytesToInt(pdb.get("range2"));
        int range3 = bytesToInt(pdb.get("range3"));
        // -1 means the entry was missing, so the default is used. A range that was saved as -1
        // also reads back as the default.
        result.put("range1", range1 != -1 ? range1 : 3000);
        result.put("range2", range2 != -1 ? range2 : 5000);
        result.put("range3", range3 != -1 ? range3 : 8000);

        return result;
    }
}
