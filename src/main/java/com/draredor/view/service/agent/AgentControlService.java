package com.draredor.view.service.agent;

import com.draredor.view.core.nio.DataServerException;

import jennifer.lang.TABLE;

/**
 * Sends control commands to one agent through the data server chosen by sid.
 */
public interface AgentControlService {

    /**
     * Performs GC
     *
     * @param sid server id
     * @param agent agent oid
     * @return true if success
     * @throws DataServerException
     */
    public boolean gc( int sid, int agent ) throws DataServerException;

    /**
     * Requests a thread dump of a target instance.
     *
     * @param sid server id
     * @param agent agent oid
     * @param limit value sent as "time"
     * @return true if success
     */
    public boolean threadDumpJmx( short sid, int agent, int limit ) throws DataServerException;

    /**
     * The dump operations act on one agent: serviceDump triggers a dump, serviceDumpList lists the
     * files, and Get and Delete address one file by fileName.
     */
    public boolean serviceDump( int sid, int agent ) throws DataServerException;

    public TABLE serviceDumpList( int sid, int agent ) throws DataServerException;

    public byte[] serviceDumpGet( int sid, int agent, String fileName ) throws DataServerException;

    public boolean serviceDumpDelete( int sid, int agent, String fileName ) throws DataServerException;

}  // End Of Interface.
