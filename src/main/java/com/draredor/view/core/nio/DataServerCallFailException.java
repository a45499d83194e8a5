/*
 * Reports a failed call to a domain's data server and keeps the request, so that its description
 * can go into later reports.
 */
package com.draredor.view.core.nio;

import jennifer.net.CommandRequest;

public class DataServerCallFailException extends DataServerException {
    private CommandRequest commandRequest;

    public DataServerCallFailException(short domainId, CommandRequest commandRequest, String msg) {
        super(domainId, msg);
        this.commandRequest = commandRequest;
    }

    public String getCommandRequestDescription() {
        return commandRequest.toString();
    }
}
