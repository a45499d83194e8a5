package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * States of a day's data processing on the data server.
 */
@ClientDef
public class DailyDataProcessingStatusDef {
	public static final byte NOT_STARTED = 0;
	public static final byte PROCESSING = 1;
	public static final byte COMPLETED = 2;
	public static final byte FAILED = 3;

	public static FieldNameMap names = FieldNameMap.toMap(DailyDataProcessingStatusDef.class);
}
