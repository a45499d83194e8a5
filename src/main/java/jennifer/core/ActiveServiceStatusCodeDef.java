/*
 * Four consecutive byte codes, 0 to 3; names is built from this class once, when the class is
 * first initialized.
 */
package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * States of an active service's thread.
 */
@ClientDef
public class ActiveServiceStatusCodeDef {
	public static final byte RUNNING = 0;
	public static final byte WAITING = 1;
	public static final byte BLOCKED = 2;
	public static final byte SLEEPING = 3;

	public static FieldNameMap names = FieldNameMap.toMap(ActiveServiceStatusCodeDef.class);
}
