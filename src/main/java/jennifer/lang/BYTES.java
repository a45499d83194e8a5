/*
 * Tags a raw byte array as BYTES; reading and writing come from BytesValue.
 */
package jennifer.lang;

public class BYTES extends BytesValue {
	private static final long serialVersionUID = 1L;

	public BYTES() {
	}

	public BYTES(byte[] value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.BYTES;
	}
}
