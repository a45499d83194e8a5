/*
 * Byte codes for the two adapter kinds, TRANSACTION and EVENT; names is built from this class by
 * FieldNameMap.toMap.
 */
package com.draredor.view.extension.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class AdapterTypeDef {
    public static final byte TRANSACTION = 1;
    public static final byte EVENT = 2;

    public static FieldNameMap names = FieldNameMap.toMap(AdapterTypeDef.class);
}
