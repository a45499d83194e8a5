/*
 * Saves three integer range values and returns them as a name-keyed map.
 */
package com.draredor.view.dao;

import java.util.Map;

public interface MngRangeDao {
    void save(int range1, int range2, int range3);

    Map<String, Integer> get();
}
