package jennifer.lang;

/** An array of numbers; every element reads as any width. */
public abstract class NUMBERA extends TYPE {
	private static final long serialVersionUID = 1L;

	public abstract int length();

	public abstract double doubleValue(int i);

	public abstract long longValue(int i);

	public abstract void set(int i, float v);

	public int intValue(int i) {
		return (int) longValue(i);
	}

	public float floatValue(int i) {
		return (float) doubleValue(i);
	}
}
