/*
 * Contract for IPacket handlers, with init and destroy hooks.
 */
package com.draredor.view.handler;

import jennifer.net.IPacket;

public interface Handler {
    void init();
    void handle(IPacket pack, String caller, int platform, short remoteAddress) throws Exception;
    void destroy();
}
