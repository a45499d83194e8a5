/*
 * Tags a string array as STRINGS; its wire body comes from StringsValue.
 */
package jennifer.lang;

public class STRINGS extends StringsValue {
	private static final long serialVersionUID = 1L;

	public STRINGS() {
	}

	public STRINGS(String[] value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.STRINGS;
	}
}
