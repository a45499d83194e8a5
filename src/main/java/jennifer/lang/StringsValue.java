/*
 * A nullable String array with a wire form of an int length followed by each element through
 * writeString. A null array is written as length -1.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** A String[] value; STRINGS and LONG_STRINGS differ only in their tag. */
public abstract class StringsValue extends TYPE {
	private static final long serialVersionUID = 1L;

	public String[] value;

	public String get(int i) {
		return value[i];
	}

	/**
	 * Needs a non-null array; after reading a length of -1 this throws NullPointerException.
	 */
	public int size() {
		return value.length;
	}

	void write(DataOutputStream out) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			writeString(out, value[i]);
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		// Any negative length reads back as null, and the loop then runs zero times.
		value = n < 0 ? null : new String[n];
		for (int i = 0; i < n; i++)
			value[i] = readString(in);
	}

	public Object toDataObject() {
		return value;
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
