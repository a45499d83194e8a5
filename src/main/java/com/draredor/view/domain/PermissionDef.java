/*
 * Defines short permission codes of the kind LoginUser.checkPermission takes, plus names, a
 * FieldNameMap built from this class. The codes run from 1 to 11 without repeats but are not
 * declared in numeric order.
 */
package com.draredor.view.domain;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class PermissionDef {
    public static final short THREAD_CONTROL = 1;
    public static final short GC = 2;
    public static final short ACTIVE_SERVICE_DUMP = 3;
    public static final short DISASSEMBLE_CODE = 4;
    public static final short DECOMPILE_CODE = 7;
    public static final short SQL_BIND_VARIABLE = 5;
    public static final short SHARED_CUSTOM_DASHBOARD = 6;
    public static final short VIEW_ALL_USERDEFINE_DASHBOARD = 8;
    public static final short JENNIFER_LABS = 9;
    public static final short MUST_GET = 10;
    public static final short SHOW_DEPLOY_IN_XVIEW = 11;
    
    public static FieldNameMap names = FieldNameMap.toMap(PermissionDef.class);
}
