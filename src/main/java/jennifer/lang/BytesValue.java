package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** A byte[] value; BYTES, TINY_BYTES and LONG_BYTES differ only in their tag. */
public abstract class BytesValue extends TYPE {
	private static final long serialVersionUID = 1L;

	public byte[] value;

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
