package jennifer.lang;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Base of every value. The bytes of a value are one tag byte (the codes in TypeUtil) and then its
 * payload, big-endian as DataOutputStream writes it. Text is UTF-8; the lengths of text, byte
 * arrays and arrays are ints, -1 standing for null.
 */
public abstract class TYPE implements Serializable {
	private static final long serialVersionUID = 1L;

	abstract byte tag();

	abstract void write(DataOutputStream out) throws IOException;

	abstract void read(DataInputStream in) throws IOException;

	/** The plain Java value: a boxed number, String, array, Map, List. */
	public abstract Object toDataObject();

	public byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			TypeUtil.write(new DataOutputStream(bytes), this);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public String getStringValue() {
		return toString();
	}

	public float getNumberValue() {
		return 0;
	}

	public boolean isNumber() {
		return false;
	}

	public String toString() {
		return String.valueOf(toDataObject());
	}

	static void writeString(DataOutputStream out, String s) throws IOException {
		writeBytes(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	static String readString(DataInputStream in) throws IOException {
		byte[] b = readBytes(in);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		if (b == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(b.length);
			out.write(b);
		}
	}

	static byte[] readBytes(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}
}
