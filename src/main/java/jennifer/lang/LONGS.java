/*
 * A nullable long array with a wire form of an int length followed by each element as eight bytes.
 * A null array is written as length -1.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class LONGS extends NUMBERA {
	private static final long serialVersionUID = 1L;

	public long[] value;

	public LONGS() {
	}

	public LONGS(long[] value) {
		this.value = value;
	}

	public LONGS(int size) {
		this.value = new long[size];
	}

	public long get(int i) {
		return value[i];
	}

	public void set(int i, long v) {
		value[i] = v;
	}

	public void set(int i, float v) {
		// The float cast truncates toward zero and clamps, so 2.5f gives 2 and NaN gives 0.
		value[i] = (long) v;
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
		return TypeUtil.LONGS;
	}

	void write(DataOutputStream out) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			out.writeLong(value[i]);
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		// Any negative length reads back as null, and the loop then runs zero times.
		value = n < 0 ? null : new long[n];
		for (int i = 0; i < n; i++)
			value[i] = in.readLong();
	}

	public Object toDataObject() {
		return value;
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
