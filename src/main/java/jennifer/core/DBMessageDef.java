package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Types of the DB connection messages in a profile; PiDbMessageAction describes each one and checks at start that it knows them all.
 */
@ClientDef
public class DBMessageDef {
	public static final byte OPEN_CONNECTION = 1;
	public static final byte CLOSE_CONNECTION = 2;
	public static final byte COMMIT = 3;
	public static final byte ROLLBACK = 4;
	public static final byte SET_AUTO_COMMIT_FALSE = 5;
	public static final byte CLOSE_CONNECTION_OF_OTHER_TX = 6;
	public static final byte CLOSE_CONNECTION_WITHOUT_COMMIT_OR_ROLLBACK = 7;
	public static final byte ILLEGAL_ACCESS_CONNECTION_OF_OTHER_TX = 8;
	public static final byte ACCESS_CONNECTION_SESSION_ID = 9;

	public static FieldNameMap names = FieldNameMap.toMap(DBMessageDef.class);
}
