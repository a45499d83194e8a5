/*
 * A 64-bit long value with an eight-byte wire form, readable as narrower widths through NUMBER.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LONG extends NUMBER {
	private static final long serialVersionUID = 1L;

	public long value;

	public LONG() {
	}

	public LONG(long value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.LONG;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeLong(value);
	}

	void read(DataInputStream in) throws IOException {
		value = in.readLong();
	}

	public long longValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public Object toDataObject() {
		return Long.valueOf(value);
	}

	public boolean equals(Object o) {
		return o instanceof LONG && ((LONG) o).value == value;
	}

	public int hashCode() {
		// Long.hashCode XORs the high and low 32 bits, so LONG(1L << 32) hashes to 1.
		return Long.valueOf(value).hashCode();
	}
}
