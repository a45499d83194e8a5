/*
 * A single signed byte with a one-byte wire form. As a NUMBER it widens to long and double, and
 * isTrue treats any nonzero byte as true.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BYTE extends NUMBER {
	private static final long serialVersionUID = 1L;

	public byte value;

	public BYTE() {
	}

	/**
	 * true becomes 1 and false becomes 0.
	 */
	public BYTE(boolean value) {
		this((byte) (value ? 1 : 0));
	}

	public BYTE(byte value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.BYTE;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeByte(value);
	}

	void read(DataInputStream in) throws IOException {
		value = in.readByte();
	}

	public boolean isTrue() {
		return value != 0;
	}

	/**
	 * Sign-extends, so a byte of -1 gives -1, not 255.
	 */
	public long longValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public Object toDataObject() {
		return Byte.valueOf(value);
	}

	public boolean equals(Object o) {
		// Any BYTE subclass passes the instanceof test, so a BOOL holding 1 equals a BYTE holding
		// 1.
		return o instanceof BYTE && ((BYTE) o).value == value;
	}

	public int hashCode() {
		return Byte.valueOf(value).hashCode();
	}
}
