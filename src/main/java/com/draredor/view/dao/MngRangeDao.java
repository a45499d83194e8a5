package com.draredor.view.dao;

import java.util.Map;

public interface MngRangeDao {
    void save(int from, int to, int max);

    /**
     * Takes no argument and returns the values as a map of integers.
     */
    Map<String, Integer> get();
}
