package jennifer.util;

import jennifer.exception.JenniferRuntimeException;
import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.StringValue;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

/**
 * Reads a TMAP the data server must have filled: a missing key, or a value of another type than
 * the one asked for, throws JenniferRuntimeException naming the key.
 */
public class StrictMap {
	public static String getString(TMAP map, String key) {
		TYPE v = get(map, key);
		if (v instanceof StringValue) {
			return v.getStringValue();
		}
		throw wrongType(key, "a string", v);
	}

	public static long getLong(TMAP map, String key) {
		return ((LONG) get(map, key, LONG.class)).value;
	}

	public static byte getByte(TMAP map, String key) {
		return ((BYTE) get(map, key, BYTE.class)).value;
	}

	public static boolean getBoolean(TMAP map, String key) {
		return ((BOOL) get(map, key, BOOL.class)).isTrue();
	}

	public static LONG_BYTES getLongBytes(TMAP map, String key) {
		return (LONG_BYTES) get(map, key, LONG_BYTES.class);
	}

	public static TLIST getLIST(TMAP map, String key) {
		return (TLIST) get(map, key, TLIST.class);
	}

	public static TMAP getMAP(TMAP map, String key) {
		return (TMAP) get(map, key, TMAP.class);
	}

	private static TYPE get(TMAP map, String key, Class<? extends TYPE> type) {
		TYPE v = get(map, key);
		if (!type.isInstance(v)) {
			throw wrongType(key, type.getSimpleName(), v);
		}
		return v;
	}

	private static TYPE get(TMAP map, String key) {
		TYPE v = map.get(key);
		if (v == null) {
			throw new JenniferRuntimeException("missing key: " + key);
		}
		return v;
	}

	private static JenniferRuntimeException wrongType(String key, String expected, TYPE v) {
		return new JenniferRuntimeException("key " + key + " holds " + v.getClass().getSimpleName() + ", not " + expected);
	}
}
