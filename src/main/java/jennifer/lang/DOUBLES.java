/*
 * A nullable double array with a wire form of an int length followed by each element as eight
 * bytes. A null array is written as length -1.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class DOUBLES extends NUMBERA {
	private static final long serialVersionUID = 1L;

	public double[] value;

	public DOUBLES() {
	}

	public DOUBLES(double[] value) {
		this.value = value;
	}

	public DOUBLES(int size) {
		this.value = new double[size];
	}

	public double get(int i) {
		return value[i];
	}

	public void set(int i, double v) {
		value[i] = v;
	}

	/**
	 * This is the float overload that NUMBERA requires; the float widens exactly into the double
	 * slot.
	 */
	public void set(int i, float v) {
		value[i] = v;
	}

	public int length() {
		return value.length;
	}

	public double doubleValue(int i) {
		return value[i];
	}

	/**
	 * Truncates toward zero, so 7.8 gives 7.
	 */
	public long longValue(int i) {
		return (long) value[i];
	}

	byte tag() {
		return TypeUtil.DOUBLES;
	}

	void write(DataOutputStream out) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			out.writeDouble(value[i]);
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		// Any negative length, not only -1, reads back as null, and the loop then runs zero times.
		value = n < 0 ? null : new double[n];
		for (int i = 0; i < n; i++)
			value[i] = in.readDouble();
	}

	public Object toDataObject() {
		// Returns the live array itself, so changes to it show up in this value.
		return value;
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
