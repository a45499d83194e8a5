/*
 * Byte codes for the two plugin kinds, PAGE and API; names comes from FieldNameMap.toMap on this
 * class.
 */
package com.draredor.view.extension.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class PluginTypeDef {
    public static final byte PAGE = 1;
    public static final byte API = 2;

    public static FieldNameMap names = FieldNameMap.toMap(PluginTypeDef.class);
}
