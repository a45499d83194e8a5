/*
 * A 32-bit int value with a four-byte wire form, readable as any width through NUMBER.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class INT extends NUMBER {
	private static final long serialVersionUID = 1L;

	public int value;

	public INT() {
	}

	public INT(int value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.INT;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(value);
	}

	void read(DataInputStream in) throws IOException {
		value = in.readInt();
	}

	public long longValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public Object toDataObject() {
		return Integer.valueOf(value);
	}

	public boolean equals(Object o) {
		return o instanceof INT && ((INT) o).value == value;
	}

	public int hashCode() {
		// Integer.hashCode is the value itself, so INT(5) hashes to 5.
		return Integer.valueOf(value).hashCode();
	}
}
