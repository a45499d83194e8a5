/*
 * Holds one String that is written and read through TYPE's string helpers. Values compare by class
 * and text.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A text value; STRING, TINY_STRING and LONG_STRING differ only in their tag. */
public abstract class StringValue extends TYPE {
	private static final long serialVersionUID = 1L;

	public String value;

	void write(DataOutputStream out) throws IOException {
		writeString(out, value);
	}

	void read(DataInputStream in) throws IOException {
		value = readString(in);
	}

	public String getStringValue() {
		return value;
	}

	public Object toDataObject() {
		return value;
	}

	public boolean equals(Object o) {
		// The classes must match exactly, so STRING("a") does not equal TINY_STRING("a"), though
		// both hash the same. Two null values are equal.
		return o != null && o.getClass() == getClass()
				&& (value == null ? ((StringValue) o).value == null : value.equals(((StringValue) o).value));
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
}
