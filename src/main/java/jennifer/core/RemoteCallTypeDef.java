package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Kinds of outgoing remote calls; a CUSTOM_METHOD call (11) is named by its full method description.
 */
@ClientDef
public class RemoteCallTypeDef {
	public static final byte HTTP = 1;
	public static final byte HTTPS = 2;
	public static final byte TCP = 3;
	public static final byte DB = 4;
	public static final byte CUSTOM_METHOD = 11;
	public static final byte UNKNOWN = 12;

	public static FieldNameMap names = FieldNameMap.toMap(RemoteCallTypeDef.class);
}
