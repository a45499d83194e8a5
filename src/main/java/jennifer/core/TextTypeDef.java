package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Kinds of hashed text the data server keeps (the textType of command 570/81).
 */
@ClientDef
public class TextTypeDef {
	public static final byte METHOD = 1;
	public static final byte SQL = 2;
	public static final byte MESSAGE = 3;
	public static final byte SERVICE = 4;
	public static final byte EXTERNALCALL = 5;
	public static final byte STACKTRACE = 11;

	public static FieldNameMap names = FieldNameMap.toMap(TextTypeDef.class);
}
