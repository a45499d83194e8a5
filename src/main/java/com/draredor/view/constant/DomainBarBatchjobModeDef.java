/*
 * Three mode codes, 0 to 2, held as short constants, with a static FieldNameMap built from this
 * class by FieldNameMap.toMap.
 */
package com.draredor.view.constant;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class DomainBarBatchjobModeDef {
    public static final short BATCHJOB_EXCLUDE = 0x00;
    public static final short BATCHJOB_ONLY = 0x01;
    public static final short ALL = 0x02;
    public static FieldNameMap names = FieldNameMap.toMap(DomainBarBatchjobModeDef.class);
}
