package jennifer.core;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * How a SQL statement was run (its xtype); PiSqlFormat groups the same codes into query, update, execute and batch.
 */
@ClientDef
public class SqlExDef {
	public static final byte STATEMENT_EXECUTE_QUERY = 1;
	public static final byte STATEMENT_EXECUTE_UPDATE = 2;
	public static final byte STATEMENT_EXECUTE = 3;
	public static final byte STATEMENT_EXECUTE_BATCH = 4;
	public static final byte PREPARED_EXECUTE_QUERY = 5;
	public static final byte PREPARED_EXECUTE_UPDATE = 6;
	public static final byte PREPARED_EXECUTE = 7;
	public static final byte PREPARED_EXECUTE_BATCH = 8;
	public static final byte CALLABLE_EXECUTE_QUERY = 11;
	public static final byte CALLABLE_EXECUTE = 12;

	public static FieldNameMap names = FieldNameMap.toMap(SqlExDef.class);
}
