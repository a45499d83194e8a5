/*
 * Bundles one established data server connection: its handle, the target used to send command
 * requests, and the keep-alive timeout taken from the server's session-create reply, all in final
 * fields.
 */
package com.draredor.view.core;

import jennifer.nio.CommandRequestSendTarget;
import jennifer.nio.ConnectionHandle;
import jennifer.nio.FairPriority;

public class DataServerSession {
    public final ConnectionHandle handle;
    public final CommandRequestSendTarget<FairPriority> requestTarget;
    public final long keepAliveTimeout;

    public DataServerSession(ConnectionHandle handle, CommandRequestSendTarget<FairPriority> requestTarget, long keepAliveTimeout) {
        this.handle = handle;
        this.requestTarget = requestTarget;
        this.keepAliveTimeout = keepAliveTimeout;
    }
}
