package jennifer.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * What an active service is doing; MetricsDataConvertor counts mode 1 as SQL and mode 2 as external call.
 */
@ClientDef
public class ActiveServiceRunningModeDef {
	public static final byte METHOD = 0;
	public static final byte SQL = 1;
	public static final byte EXTERNALCALL = 2;

	public static FieldNameMap names = FieldNameMap.toMap(ActiveServiceRunningModeDef.class);
}
