package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TINY_BYTES extends TYPE {
	private static final long serialVersionUID = 1L;

	public byte[] value;

	public TINY_BYTES() {
	}

	public TINY_BYTES(byte[] value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.TINY_BYTES;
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
