package jennifer.lang;

/**
 * A flag, stored as a BYTE of 1 or 0: callers read a stored BOOL back as a BYTE.
 */
public class BOOL extends BYTE {
	private static final long serialVersionUID = 1L;

	public BOOL() {
	}

	public BOOL(boolean value) {
		super(value);
	}

	byte tag() {
		return TypeUtil.BOOL;
	}

	public Object toDataObject() {
		return Boolean.valueOf(isTrue());
	}
}
