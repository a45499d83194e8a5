/*
 * Declares storage for alarm settings and notices. save writes the status flags, timeouts, limits,
 * push flags and sounds together, and get, which takes no key, returns them as one map; notices
 * are written, listed and removed separately.
 */
package com.draredor.view.dao;

import java.util.List;
import java.util.Map;

public interface MngAlarmDao {
    public void save(boolean normalStatus, boolean warningStatus, boolean fatalStatus,
                     int normalTimeout, int warningTimeout, int fatalTimeout, int maxCount, int maxAge,
                     boolean isPush, boolean isSystemPush, int normalSound, int warningSound, int fatalSound);

    public Map<String, Object> get();

    /**
     * Notices are keyed by their write time; removeNotice takes that key.
     */
    public void writeNotice(long startTime, long endTime, boolean enable, String subject);

    public void removeNotice(long key);

    public List<Map<String, Object>> listNotice();
}
