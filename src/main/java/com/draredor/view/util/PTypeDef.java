/*
 * Short codes 101 to 112 marked with ClientDef; names is built by FieldNameMap.toMap over this
 * class.
 */
package com.draredor.view.util;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class PTypeDef {
	public static final short REALTIME_LAST_SINGLE			= 101;
	public static final short REALTIME_LINE_SINGLE 			= 103;
	public static final short STANDARD_5MIN_SINGLE 			= 107;
	public static final short STANDARD_HOUR_SINGLE 			= 109;
	public static final short MISC							= 111;
	public static final short STANDARD_HOUR_YESTERDAY_TODAY = 112; 
	public static FieldNameMap names = FieldNameMap.toMap(PTypeDef.class);
}
