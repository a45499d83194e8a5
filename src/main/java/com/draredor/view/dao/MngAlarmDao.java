package com.draredor.view.dao;

import java.util.List;
import java.util.Map;

public interface MngAlarmDao {
    public void save(boolean use1, boolean use2, boolean use3,
                     int up1, int up2, int up3, int up4, int up5,
                     boolean chk1, boolean chk2, int min, int max, int times);

    public Map<String, Object> get();

    /**
     * Notices are keyed by id; removeNotice takes the same id that writeNotice was given.
     */
    public void writeNotice(long id, long time, boolean active, String comment);

    public void removeNotice(long id);

    public List<Map<String, Object>> listNotice();
}
