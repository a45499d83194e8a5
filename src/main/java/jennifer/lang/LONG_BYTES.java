/*
 * Tags a byte array as LONG_BYTES; its wire body is BytesValue's.
 */
package jennifer.lang;

public class LONG_BYTES extends BytesValue {
	private static final long serialVersionUID = 1L;

	public LONG_BYTES() {
	}

	public LONG_BYTES(byte[] value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.LONG_BYTES;
	}
}
