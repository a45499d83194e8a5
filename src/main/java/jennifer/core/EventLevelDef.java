package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Event levels; EventRuleController counts levels 1, 3 and 5 as normal, warning and fatal.
 */
@ClientDef
public class EventLevelDef {
	public static final byte NORMAL = 1;
	public static final byte WARNING = 3;
	public static final byte FATAL = 5;

	public static FieldNameMap names = FieldNameMap.toMap(EventLevelDef.class);
}
