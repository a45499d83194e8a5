package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Object types of the stores, named as HtmlUtil lists them: agents (system) and businesses, then services, SQL and external calls.
 */
@ClientDef
public class OTypeDef {
	public static final byte system = 1;
	public static final byte business = 2;
	public static final byte service = 3;
	public static final byte sql = 4;
	public static final byte txcall = 5;

	public static FieldNameMap names = FieldNameMap.toMap(OTypeDef.class);
}
