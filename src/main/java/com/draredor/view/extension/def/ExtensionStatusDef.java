/*
 * Byte codes for extension status, from NONE as 0 to PAUSED as 3; names is built from this class
 * by FieldNameMap.toMap.
 */
package com.draredor.view.extension.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class ExtensionStatusDef {
    public static final byte NONE = 0;
    public static final byte RUNNING = 1;
    public static final byte INVALID = 2;
    public static final byte PAUSED = 3;
    public static FieldNameMap names = FieldNameMap.toMap(ExtensionStatusDef.class);
}
