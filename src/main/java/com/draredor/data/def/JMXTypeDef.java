package com.draredor.data.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * How an agent reaches the JMX server it reads (0: none).
 */
@ClientDef
public class JMXTypeDef {
	public static final byte PLATFORM = 1;
	public static final byte REMOTE = 2;
	public static final byte WEBLOGIC = 3;
	public static final byte WEBSPHERE = 4;
	public static final byte JBOSS = 5;

	public static FieldNameMap names = FieldNameMap.toMap(JMXTypeDef.class);
}
