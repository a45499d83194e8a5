/*
 * A float value with a four-byte wire form, readable as any narrower number through NUMBER.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FLOAT extends NUMBER {
	private static final long serialVersionUID = 1L;

	public float value;

	public FLOAT() {
	}

	public FLOAT(float value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.FLOAT;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeFloat(value);
	}

	void read(DataInputStream in) throws IOException {
		value = in.readFloat();
	}

	public long longValue() {
		// The cast truncates toward zero, so 2.9f gives 2; NaN gives 0.
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}

	public Object toDataObject() {
		return Float.valueOf(value);
	}

	public boolean equals(Object o) {
		// Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f, which keeps equals
		// consistent with hashCode.
		return o instanceof FLOAT && Float.compare(((FLOAT) o).value, value) == 0;
	}

	public int hashCode() {
		return Float.valueOf(value).hashCode();
	}
}
