package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * The JDK classes whose file and socket use a profile records (the xtype of PiFile and PiSocket).
 */
@ClientDef
public class BootClassDef {
	public static final byte FILE_INPUT = 1;
	public static final byte FILE_OUTPUT = 2;
	public static final byte RANDOM_ACCESS_FILE = 3;
	public static final byte SOCKET_INPUT = 4;
	public static final byte SOCKET_OUTPUT = 5;
	public static final byte SOCKET_CHANNEL = 6;

	public static FieldNameMap names = FieldNameMap.toMap(BootClassDef.class);
}
