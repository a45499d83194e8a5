package com.draredor.view.service;

import com.draredor.view.core.nio.DataServerException;

import java.util.Map;

import jennifer.lang.TLIST;

/**
 * Connection pool queries sent to the data server chosen by sid.
 */
public interface DBConnectionPoolService {

    /**
     * stime and etime bound the period in which pools count as alive.
     */
    Map<String, Object> getAlivePoolNames(short sid, int oid, long stime, long etime) throws DataServerException;

    Map<String, Object> getIndividualMetrics(short sid, TLIST poolNames) throws DataServerException;

    Map<String, Object> getMergedMetrics(short sid, TLIST poolName) throws DataServerException;

    /**
     * Gets pool list
     * @param sid the instance.sid
     * @param oid the instance.oid
     * @return a map which contains the list of connection pool
     */
    Map<String, Object> getPoolList(short sid, int oid) throws DataServerException;
}
