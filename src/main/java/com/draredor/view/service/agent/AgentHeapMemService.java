package com.draredor.view.service.agent;

import com.draredor.view.core.nio.DataServerException;

import jennifer.lang.TABLE;

/**
 * Reads heap memory, GC and memory-pool tables for one agent from the data server sid.
 */
public interface AgentHeapMemService {

    /**
     * mem data 를 가져온다.
     *
     * @param sid
     * @param agent
     * @return
     * @throws DataServerException
     */
    public TABLE getMemData(short sid, int agent) throws DataServerException;

    /**
     * Agent GC Info 프로세싱
     *
     * @param sid
     * @param agent
     * @return
     * @throws DataServerException
     */
    public TABLE getGcInfo(short sid, int agent) throws DataServerException;

    /**
     * Agent Mem Pool 프로세싱
     *
     * @param sid
     * @param oid
     * @return
     * @throws DataServerException
     */
    public TABLE getMemPool(short sid, int oid) throws DataServerException;

}  // End Of Interface.
