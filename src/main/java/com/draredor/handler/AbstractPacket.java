package com.draredor.handler;

/**
 * A data server's answer as the older services read it: the domain it came from and its body.
 */
public abstract class AbstractPacket {
    public short sid;
    public byte[] data;
}
