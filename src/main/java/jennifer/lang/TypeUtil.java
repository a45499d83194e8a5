/*
 * Decodes the tagged byte form of values and converts values to Java primitives. An instance walks
 * a byte array one value at a time: hasNext checks for remaining bytes and next reads one whole
 * value. The static write/read pair is the recursive core that containers call for each element.
 * read maps a tag to a fresh empty instance through create and lets that instance fill itself from
 * the stream.
 */
package jennifer.lang;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Reads values back from their bytes (see TYPE), one after another, and converts them to Java values. */
public class TypeUtil {
	/**
	 * These codes are the tag bytes in stored data, and each class's tag() returns its own.
	 * Changing a number makes existing bytes decode as another type.
	 */
	static final byte NULL = 0, BOOL = 1, BYTE = 2, SHORT = 3, INT = 4, LONG = 5, FLOAT = 6, DOUBLE = 7, TINY_STRING = 8,
			STRING = 9, LONG_STRING = 10, TINY_BYTES = 11, BYTES = 12, LONG_BYTES = 13, SHORTS = 14, INTS = 15, LONGS = 16,
			FLOATS = 17, DOUBLES = 18, STRINGS = 19, LONG_STRINGS = 20, TLIST = 21, TMAP = 22, TABLE = 23, TYPE_MAP = 24;

	private final ByteArrayInputStream bytes;
	private final DataInputStream in;

	public TypeUtil(byte[] buf) {
		bytes = new ByteArrayInputStream(buf);
		in = new DataInputStream(bytes);
	}

	public boolean hasNext() {
		// True while any byte remains. A value cut short still counts, and next then fails.
		return bytes.available() > 0;
	}

	public TYPE next() {
		try {
			return read(in);
		} catch (IOException e) {
			// Truncated input (an EOF from the stream) and an unknown tag both surface as this
			// unchecked exception.
			throw new IllegalArgumentException("broken value bytes", e);
		}
	}

	public static TYPE next(byte[] buf, int offset) {
		return new TypeUtil(buf, offset).next();
	}

	private TypeUtil(byte[] buf, int offset) {
		// Reads from offset to the end of the array. Values after the first one are left unread.
		bytes = new ByteArrayInputStream(buf, offset, buf.length - offset);
		in = new DataInputStream(bytes);
	}

	static void write(DataOutputStream out, TYPE value) throws IOException {
		// null is stored as a NULL value, so reading it back gives a NULL object, not null.
		if (value == null)
			value = new jennifer.lang.NULL();
		out.writeByte(value.tag());
		value.write(out);
	}

	static TYPE read(DataInputStream in) throws IOException {
		byte tag = in.readByte();
		TYPE t = create(tag);
		t.read(in);
		return t;
	}

	private static TYPE create(byte tag) throws IOException {
		switch (tag) {
		case NULL: return new jennifer.lang.NULL();
		case BOOL: return new jennifer.lang.BOOL();
		case BYTE: return new jennifer.lang.BYTE();
		case SHORT: return new jennifer.lang.SHORT();
		case INT: return new jennifer.lang.INT();
		case LONG: return new jennifer.lang.LONG();
		case FLOAT: return new jennifer.lang.FLOAT();
		case DOUBLE: return new jennifer.lang.DOUBLE();
		case TINY_STRING: return new jennifer.lang.TINY_STRING();
		case STRING: return new jennifer.lang.STRING();
		case LONG_STRING: return new jennifer.lang.LONG_STRING();
		case TINY_BYTES: return new jennifer.lang.TINY_BYTES();
		case BYTES: return new jennifer.lang.BYTES();
		case LONG_BYTES: return new jennifer.lang.LONG_BYTES();
		case SHORTS: return new jennifer.lang.SHORTS();
		case INTS: return new jennifer.lang.INTS();
		case LONGS: return new jennifer.lang.LONGS();
		case FLOATS: return new jennifer.lang.FLOATS();
		case DOUBLES: return new jennifer.lang.DOUBLES();
		case STRINGS: return new jennifer.lang.STRINGS();
		case LONG_STRINGS: return new jennifer.lang.LONG_STRINGS();
		case TLIST: return new jennifer.lang.TLIST();
		case TMAP: return new jennifer.lang.TMAP();
		case TABLE: return new jennifer.lang.TABLE();
		case TYPE_MAP: return new jennifer.lang.TYPE_MAP();
		default: throw new IOException("unknown value tag " + tag);
		}
	}

	/** A number of any width as an int; 0 for null or a value that is not a number. */
	public static int cint(TYPE t) {
		// Truncates the long: a long value of 4294967297 becomes 1.
		return (int) clong(t);
	}

	public static long clong(TYPE t) {
		return t instanceof NUMBER ? ((NUMBER) t).longValue() : 0;
	}

	public static short cshort(TYPE t) {
		// Keeps the low 16 bits: 70000 gives 4464.
		return (short) clong(t);
	}

	public static byte cbyte(TYPE t) {
		// Keeps the low 8 bits: 300 gives 44.
		return (byte) clong(t);
	}

	static double cdouble(TYPE t) {
		return t instanceof NUMBER ? ((NUMBER) t).doubleValue() : 0;
	}

	/** A BOOL, or a number other than 0; false for null and anything else. */
	static boolean cbool(TYPE t) {
		return clong(t) != 0;
	}

	/** null for null, else the value's text. */
	public static String cstring(TYPE t) {
		return t == null ? null : t.getStringValue();
	}
}
