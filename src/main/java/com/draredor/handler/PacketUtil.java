/*
 * Static helpers that test a packet for an empty body, decode its bytes with TypeUtil.next from
 * offset 0 and cast the result to TMAP, TLIST or TABLE as the caller expects, or wrap the body in
 * a stream.
 */
package com.draredor.handler;

import java.io.ByteArrayInputStream;

import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;

/**
 * Reads a packet's body as CommandResponseUtil reads a response's: the first typed value in it.
 */
public class PacketUtil {
    /**
     * Null packet, null body and zero-length body all count as empty; the getters do not check
     * this, so call it first.
     */
    public static boolean isEmpty(AbstractPacket packet) {
        return packet == null || packet.data == null || packet.data.length == 0;
    }

    public static TYPE getDataAsTYPE(AbstractPacket packet) {
        return getDataAsTYPE(packet.data);
    }

    public static TYPE getDataAsTYPE(byte[] data) {
        return TypeUtil.next(data, 0);
    }

    /**
     * A body holding another type fails here with ClassCastException.
     */
    public static TMAP getDataAsTMAP(AbstractPacket packet) {
        return (TMAP) getDataAsTYPE(packet.data);
    }

    public static TLIST getDataAsTLIST(AbstractPacket packet) {
        return (TLIST) getDataAsTYPE(packet.data);
    }

    public static TABLE getDataAsTABLE(AbstractPacket packet) {
        return (TABLE) getDataAsTYPE(packet.data);
    }

    public static ByteArrayInputStream getDataAsStream(AbstractPacket packet) {
        return new ByteArrayInputStream(packet.data);
    }
}
