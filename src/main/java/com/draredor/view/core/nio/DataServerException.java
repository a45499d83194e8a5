/*
 * Base checked exception for data server calls, carrying the message and the id of the domain
 * whose server failed.
 */
package com.draredor.view.core.nio;

public class DataServerException extends Exception {
    private short domainId;

    public DataServerException(short domainId, String msg) {
        super(msg);
        this.domainId = domainId;
    }

    public short getDomainId() {
        return domainId;
    }
}
