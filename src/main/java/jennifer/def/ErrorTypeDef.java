package jennifer.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Error and event types; 0 is not one of them, the callers use it for metric events.
 */
@ClientDef
public class ErrorTypeDef {
	public static final short SERVICE_EXCEPTION = 1;
	public static final short SQL_EXCEPTION = 2;
	public static final short EXTERNALCALL_EXCEPTION = 3;
	public static final short HTTP_404 = 4;
	public static final short HTTP_500 = 5;
	public static final short SERVICE_FAILURE = 6;
	public static final short DB_CONNECTION_FAILURE = 7;
	public static final short SLOW_SERVICE = 8;
	public static final short OUT_OF_MEMORY = 9;
	public static final short AGENT_DOWN = 10;

	public static FieldNameMap names = FieldNameMap.toMap(ErrorTypeDef.class);
}
