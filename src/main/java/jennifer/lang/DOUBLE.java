/*
 * A double value with an eight-byte wire form, readable as any narrower number through NUMBER.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DOUBLE extends NUMBER {
	private static final long serialVersionUID = 1L;

	public double value;

	public DOUBLE() {
	}

	public DOUBLE(double value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.DOUBLE;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeDouble(value);
	}

	void read(DataInputStream in) throws IOException {
		value = in.readDouble();
	}

	public long longValue() {
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0.
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}

	public Object toDataObject() {
		return Double.valueOf(value);
	}

	public boolean equals(Object o) {
		// Unlike ==, Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps
		// equals consistent with hashCode.
		return o instanceof DOUBLE && Double.compare(((DOUBLE) o).value, value) == 0;
	}

	public int hashCode() {
		return Double.valueOf(value).hashCode();
	}
}
