/*
 * Decodes the body of a CommandResponse into the form a caller needs. The body can come back as
 * text, as a typed value that TypeUtil reads from offset 0 and that is cast to a map, list or
 * table, as a record, as a stream, or as raw bytes. Only the getDataAsTYPE overloads check for a
 * missing body; the others pass nullableBody straight on.
 */
package com.draredor.view.core.nio;

import com.draredor.data.record.RecordUtil;

import java.io.ByteArrayInputStream;

import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;
import jennifer.lang.record.IRecord;
import jennifer.net.CommandResponse;
import jennifer.util.CharSet;

public class CommandResponseUtil {
    public static String getDataAsString(CommandResponse res) {
        return CharSet.getString(res.nullableBody);
    }

    public static TYPE getDataAsTYPE(CommandResponse res) {
        return getDataAsTYPE(res.nullableBody);
    }

    /**
     * Reads one typed value starting at offset 0; any trailing bytes are ignored. A reply without
     * a body gives null.
     */
    public static TYPE getDataAsTYPE(byte[] body) {
        return body == null ? null : TypeUtil.next(body, 0);
    }

    public static TMAP getDataAsTMAP(CommandResponse res) {
        return getDataAsTMAP(res.nullableBody);
    }

    /**
     * The cast is unchecked, so a body holding a different type fails with ClassCastException; the
     * TLIST and TABLE readers behave the same way.
     */
    public static TMAP getDataAsTMAP(byte[] body) {
        return (TMAP) TypeUtil.next(body, 0);
    }

    public static TLIST getDataAsTLIST(CommandResponse res) {
        return (TLIST) TypeUtil.next(res.nullableBody, 0);
    }

    public static TABLE getDataAsTABLE(CommandResponse res) {
        return getDataAsTABLE(res.nullableBody);
    }

    public static TABLE getDataAsTABLE(byte[] body) {
        return (TABLE) TypeUtil.next(body, 0);
    }

    public static IRecord getDataAsRecord(CommandResponse res) {
        return RecordUtil.toObject(res.nullableBody);
    }

    public static ByteArrayInputStream getDataAsStream(CommandResponse res) {
        return new ByteArrayInputStream(res.nullableBody);
    }

    /**
     * Returns the response's own array without copying it, so changes to the result also change
     * the response.
     */
    public static byte[] getDataAsBytes(CommandResponse res) {
        return res.nullableBody;
    }
}
