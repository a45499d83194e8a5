/*
 * Byte codes for three extension kinds, ADAPTER, PLUGIN and LOGIN, numbered from 1; names comes
 * from FieldNameMap.toMap.
 */
package com.draredor.view.extension.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class ExtensionTypeDef {
    public static final byte ADAPTER = 1;
    public static final byte PLUGIN = 2;
    public static final byte LOGIN = 3;

    public static FieldNameMap names = FieldNameMap.toMap(ExtensionTypeDef.class);
}
