/*
 * Tags a byte array as TINY_BYTES; its wire body is BytesValue's.
 */
package jennifer.lang;

public class TINY_BYTES extends BytesValue {
	private static final long serialVersionUID = 1L;

	public TINY_BYTES() {
	}

	public TINY_BYTES(byte[] value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.TINY_BYTES;
	}
}
