/*
 * Tags text as TINY_STRING; its wire body and equality come from StringValue.
 */
package jennifer.lang;

public class TINY_STRING extends StringValue {
	private static final long serialVersionUID = 1L;

	public TINY_STRING() {
	}

	public TINY_STRING(String value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.TINY_STRING;
	}
}
