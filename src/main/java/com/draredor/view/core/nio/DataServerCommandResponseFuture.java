/*
 * Pending data server reply whose get blocks and reports failures as DataServerException.
 */
package com.draredor.view.core.nio;

import jennifer.net.CommandResponse;

public interface DataServerCommandResponseFuture {
    public CommandResponse get() throws DataServerException;
}
