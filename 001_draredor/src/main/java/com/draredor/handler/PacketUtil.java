package com.draredor.handler;

import com.draredor.view.core.nio.CommandResponseUtil;

import java.io.ByteArrayInputStream;

import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

/**
 * Reads a packet's body as CommandResponseUtil reads a response's.
 */
public class PacketUtil {
    public static boolean isEmpty(AbstractPacket packet) {
        return packet == null || packet.data == null || packet.data.length == 0;
    }

    public static TYPE getDataAsTYPE(AbstractPacket packet) {
        return getDataAsTYPE(packet.data);
    }

    public static TYPE getDataAsTYPE(byte[] data) {
        return CommandResponseUtil.getDataAsTYPE(data);
    }

    public static TMAP getDataAsTMAP(AbstractPacket packet) {
        return CommandResponseUtil.getDataAsTMAP(packet.data);
    }

    public static TLIST getDataAsTLIST(AbstractPacket packet) {
        return (TLIST) getDataAsTYPE(packet.data);
    }

    public static TABLE getDataAsTABLE(AbstractPacket packet) {
        return CommandResponseUtil.getDataAsTABLE(packet.data);
    }

    public static ByteArrayInputStream getDataAsStream(AbstractPacket packet) {
        return new ByteArrayInputStream(packet.data);
    }
}
