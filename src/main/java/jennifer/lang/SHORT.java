/*
 * A 16-bit short value with a two-byte wire form, readable as any width through NUMBER.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SHORT extends NUMBER {
	private static final long serialVersionUID = 1L;

	public short value;

	public SHORT() {
	}

	public SHORT(short value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.SHORT;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeShort(value);
	}

	void read(DataInputStream in) throws IOException {
		value = in.readShort();
	}

	public long longValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public Object toDataObject() {
		return Short.valueOf(value);
	}

	public boolean equals(Object o) {
		return o instanceof SHORT && ((SHORT) o).value == value;
	}

	public int hashCode() {
		// Short.hashCode is the value itself, so SHORT(-3) hashes to -3.
		return Short.valueOf(value).hashCode();
	}
}
