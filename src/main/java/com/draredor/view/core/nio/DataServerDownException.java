/*
 * Signals that a domain's data server has no live session, either before a request is sent or
 * while its reply is awaited.
 */
package com.draredor.view.core.nio;

public class DataServerDownException extends DataServerException {
    public DataServerDownException(short domainId, String msg) {
        super(domainId, msg);
    }
}
