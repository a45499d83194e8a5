/*
 * A read-only view over a TABLE that adds column lookup by header name and typed reads of single
 * cells. Each name-based getter resolves the column through getColumnIndex on every call, then
 * uses the same TypeUtil conversion as its index-based twin.
 */
package jennifer.lang;

/**
 * Reads a TABLE's cells by column name (its header) or index, with TMAP's getter rules: an unknown
 * column reads as null (0, false); numbers convert between widths, other values read as 0.
 */
public class TableHelper {
	private final TABLE table;

	public TableHelper(TABLE table) {
		this.table = table;
	}

	public int size() {
		return table.size();
	}

	/** The index of the named column, -1 if there is none. */
	public int getColumnIndex(String name) {
		// A linear scan of the header on every call, and the first match wins: with head
		// {"id","v","id"}, "id" gives 0. name must not be null, because it is the receiver of
		// equals.
		String[] head = table.getHead();
		for (int i = 0; i < head.length; i++) {
			if (name.equals(head[i]))
				return i;
		}
		return -1;
	}

	public TYPE[] get(int row) {
		return table.get(row);
	}

	public TYPE get(int row, int col) {
		return table.get(row, col);
	}

	public TYPE get(int row, String col) {
		int c = getColumnIndex(col);
		// An unknown column gives null, which the typed getters turn into 0, false or null text.
		return c < 0 ? null : table.get(row, c);
	}

	public TYPE getProperty(String key) {
		return table.getProperty(key);
	}

	public int intValue(int row, int col) {
		// This is an (int) cast of the long value, so longs out of int range wrap instead of
		// clamping.
		return TypeUtil.cint(get(row, col));
	}

	public int intValue(int row, String col) {
		return TypeUtil.cint(get(row, col));
	}

	public long longValue(int row, int col) {
		return TypeUtil.clong(get(row, col));
	}

	public long longValue(int row, String col) {
		return TypeUtil.clong(get(row, col));
	}

	public short shortValue(int row, int col) {
		return TypeUtil.cshort(get(row, col));
	}

	public short shortValue(int row, String col) {
		return TypeUtil.cshort(get(row, col));
	}

	public byte byteValue(int row, int col) {
		return TypeUtil.cbyte(get(row, col));
	}

	public byte byteValue(int row, String col) {
		return TypeUtil.cbyte(get(row, col));
	}

	public double doubleValue(int row, int col) {
		return TypeUtil.cdouble(get(row, col));
	}

	public double doubleValue(int row, String col) {
		return TypeUtil.cdouble(get(row, col));
	}

	public boolean boolValue(int row, int col) {
		return TypeUtil.cbool(get(row, col));
	}

	public boolean boolValue(int row, String col) {
		return TypeUtil.cbool(get(row, col));
	}

	public String stringValue(int row, int col) {
		return TypeUtil.cstring(get(row, col));
	}

	public String stringValue(int row, String col) {
		return TypeUtil.cstring(get(row, col));
	}
}
