/*
 * Tags text as LONG_STRING; its wire body and equality come from StringValue.
 */
package jennifer.lang;

public class LONG_STRING extends StringValue {
	private static final long serialVersionUID = 1L;

	public LONG_STRING() {
	}

	public LONG_STRING(String value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.LONG_STRING;
	}
}
