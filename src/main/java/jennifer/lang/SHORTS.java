/*
 * A nullable short array with a wire form of an int length followed by each element as two bytes.
 * A null array is written as length -1.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SHORTS extends NUMBERA {
	private static final long serialVersionUID = 1L;

	public short[] value;

	public SHORTS() {
	}

	public SHORTS(short[] value) {
		this.value = value;
	}

	public SHORTS(int size) {
		this.value = new short[size];
	}

	public short get(int i) {
		return value[i];
	}

	public void set(int i, short v) {
		value[i] = v;
	}

	public void set(int i, float v) {
		// The float converts to int first and then keeps the low 16 bits, so 40000f becomes
		// -25536.
		value[i] = (short) v;
	}

	public int length() {
		return value.length;
	}

	public double doubleValue(int i) {
		return value[i];
	}

	public long longValue(int i) {
		return value[i];
	}

	byte tag() {
		return TypeUtil.SHORTS;
	}

	void write(DataOutputStream out) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			out.writeShort(value[i]);
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		// Any negative length reads back as null, and the loop then runs zero times.
		value = n < 0 ? null : new short[n];
		for (int i = 0; i < n; i++)
			value[i] = in.readShort();
	}

	public Object toDataObject() {
		return value;
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
