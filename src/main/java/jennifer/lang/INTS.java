/*
 * A nullable int array with a wire form of an int length followed by each element as four bytes. A
 * null array is written as length -1.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class INTS extends NUMBERA {
	private static final long serialVersionUID = 1L;

	public int[] value;

	public INTS() {
	}

	public INTS(int[] value) {
		this.value = value;
	}

	public INTS(int size) {
		this.value = new int[size];
	}

	public int get(int i) {
		return value[i];
	}

	public void set(int i, int v) {
		value[i] = v;
	}

	/**
	 * The float cast truncates toward zero and clamps, so 3.7f gives 3, 1e10f gives
	 * Integer.MAX_VALUE and NaN gives 0.
	 */
	public void set(int i, float v) {
		value[i] = (int) v;
	}

	public int length() {
		// Needs a non-null array; after reading a length of -1 this throws NullPointerException.
		return value.length;
	}

	public double doubleValue(int i) {
		return value[i];
	}

	public long longValue(int i) {
		return value[i];
	}

	byte tag() {
		return TypeUtil.INTS;
	}

	void write(DataOutputStream out) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			out.writeInt(value[i]);
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		// Any negative length reads back as null, and the loop then runs zero times.
		value = n < 0 ? null : new int[n];
		for (int i = 0; i < n; i++)
			value[i] = in.readInt();
	}

	public Object toDataObject() {
		return value;
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
