/*
 * Base class for scalar numbers. Subclasses supply a long and a double form, the narrower widths
 * cast the long, and the float forms cast the double.
 */
package jennifer.lang;

public abstract class NUMBER extends TYPE {
	private static final long serialVersionUID = 1L;

	public abstract long longValue();

	public abstract double doubleValue();

	/**
	 * Narrowing keeps the low bits: a LONG of 3000000000 gives -1294967296 here, and a LONG of 300
	 * gives byteValue 44.
	 */
	public int intValue() {
		return (int) longValue();
	}

	public short shortValue() {
		return (short) longValue();
	}

	public byte byteValue() {
		return (byte) longValue();
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public float getNumberValue() {
		return floatValue();
	}

	public boolean isNumber() {
		return true;
	}
}
