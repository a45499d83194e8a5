package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class LONG_BYTES extends TYPE {
	private static final long serialVersionUID = 1L;

	public byte[] value;

	public LONG_BYTES() {
	}

	public LONG_BYTES(byte[] value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.LONG_BYTES;
	}

	void write(DataOutputStream out) throws IOException {
		writeBytes(out, value);
	}

	void read(DataInputStream in) throws IOException {
		value = readBytes(in);
	}

	public Object toDataObject() {
		return value;
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
