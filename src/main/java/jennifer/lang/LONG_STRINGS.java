/*
 * Tags a string array as LONG_STRINGS; its wire body comes from StringsValue.
 */
package jennifer.lang;

public class LONG_STRINGS extends StringsValue {
	private static final long serialVersionUID = 1L;

	public LONG_STRINGS() {
	}

	public LONG_STRINGS(String[] value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.LONG_STRINGS;
	}
}
