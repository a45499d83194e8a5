/*
 * Defines short codes for six database kinds and builds a FieldNameMap from this class's fields
 * through FieldNameMap.toMap.
 */
package com.draredor.view.plan;

import jennifer.util.FieldNameMap;

public class PlanDef {

    public static final short ORACLE = 1;
    public static final short MSSQL = 2;
    public static final short DERBY = 3;
    public static final short MYSQL = 4;
    public static final short DB2 = 5;
    public static final short POSTGRESQL = 6;

    public static FieldNameMap names = FieldNameMap.toMap(PlanDef.class);

}
